package com.pelmezo.ktv;

public interface ItemFilter {
	boolean accept(DownloadChunk chunk);
}
