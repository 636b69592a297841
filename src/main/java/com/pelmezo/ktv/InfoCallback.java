package com.pelmezo.ktv;

public interface InfoCallback {
    void onInfo(PlayerCore player, int what, int extra, String message);
}
