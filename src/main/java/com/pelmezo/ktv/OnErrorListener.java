package com.pelmezo.ktv;

public interface OnErrorListener {
    boolean onError(AbstractThunderPlayer player, int what, int extra);
}
