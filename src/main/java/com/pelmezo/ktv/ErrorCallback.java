package com.pelmezo.ktv;

public interface ErrorCallback {
    boolean onError(PlayerCore player, int what, int extra);
}
