package com.pelmezo.ktv;

public interface SeekCompleteCallback {
    void onSeekComplete(PlayerCore player);
}
