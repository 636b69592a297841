package com.pelmezo.ktv;

public interface FrameChangeListener {
    /**
     * 选中画面发生变化后的回调
     * @param player 当前发生变化的播放器
     * @param frame 当前选中画面索引
     */
    void onBufferingUpdate(PlayerCore player, int frame);
}
