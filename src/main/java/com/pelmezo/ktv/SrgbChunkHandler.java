package com.pelmezo.ktv;

public class SrgbChunkHandler extends ChunkHandler {

	public SrgbChunkHandler(ImageHeader header) {
		super("sRGB", header);
	}

	@Override
	public void processChunk(Chunk chunk) {
		if (chunk.length != 1)
			throw new ChunkException("bad chunk length " + chunk);
		ChunkUtils.readByte(chunk.data, 0);
	}

}
