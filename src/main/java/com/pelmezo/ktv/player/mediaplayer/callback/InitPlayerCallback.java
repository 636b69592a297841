/*
 * Reports player initialization outcomes: error with type and code, completion, re-initialization
 * completion.
 */
package com.pelmezo.ktv.player.mediaplayer.callback;

/**
 * 监听初始化播放器的进度
 */
public interface InitPlayerCallback {


    void onError(int errorType, int errorCode , String determine);
    void onComplete();

    void reInitComplete();
}
