package com.pelmezo.ktv;

public interface BufferingUpdateCallback {
    /**
     * 缓冲进度变化后的回调
     * @param player 当前发生变化的播放器
     * @param percent 缓冲百分比
     */
    void onBufferingUpdate(PlayerCore player, int percent);
}
