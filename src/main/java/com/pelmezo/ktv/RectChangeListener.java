package com.pelmezo.ktv;

/**
 * Receives a player's new render area as left, top, width and height, not right and bottom.
 */
public interface RectChangeListener {
    /**
     * 视频播放器渲染区域发生变化后的回调
     * @param player 当前发生变化的播放器
     * @param left 渲染区域left值
     * @param top 渲染区域top值
     * @param width 渲染区域宽度
     * @param height 渲染区域高度
     */
    void onRectChanged(AbstractThunderPlayer player, int left, int top, int width, int height);
}
