package com.pelmezo.ktv;

public interface CompletionCallback {
    void onCompletion(PlayerCore player);
}
