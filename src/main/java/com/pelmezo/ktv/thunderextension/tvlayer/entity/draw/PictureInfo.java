/*
 * Describes a positioned image drawn from a path source with an optional alpha mask, plus playback
 * and scaling settings. forEachSource reports the path first and then the mask, skipping whichever
 * one is null.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 图片信息类
 */
public class PictureInfo extends BoundedInfo implements SourceInfo {
    /**
     * Main image source, either a StoreSource or a QRCodeSource according to its opt value.
     */
    public Source path;
    /**
     * 是否需要在播放完成后隐藏
     */
    public boolean hideOnEnd;
    /**
     * 播放图片所用到的透明描述图
     */
    public Source mask;
    /**
     * 循环次数
     */
    public int repeatCount;

    /**
     * 是否启用回调
     */
    public boolean useCallback;

    /**
     * 缩放类型
     */
    public int scaleType;

    /**
     * 缩放的比例
     */
    public float scale;

    /**
     * 图片位置
     */
    public int[] picGravity;

    @JsonIgnore
    @Override
    public void forEachSource(Consumer consumer) {
        if (path != null) {
            consumer.onSource(path);
        }
        if (mask != null) {
            consumer.onSource(mask);
        }
    }
}
