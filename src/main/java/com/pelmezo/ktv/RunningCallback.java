package com.pelmezo.ktv;

public interface RunningCallback {
    void onRunning(PlayerCore player);
}
