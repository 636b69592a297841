package com.pelmezo.ktv;

/**
 * 动画图片播到第几轮的回调
 */
public interface FrameListener {
    void onFrame(int frameNumber);
}
