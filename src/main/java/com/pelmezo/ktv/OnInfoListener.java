package com.pelmezo.ktv;

public interface OnInfoListener {
    void onInfo(AbstractThunderPlayer player, int what, int extra, String message);
}
