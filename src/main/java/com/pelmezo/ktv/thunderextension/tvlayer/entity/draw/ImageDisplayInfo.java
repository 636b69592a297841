package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 图片显示方式
 */
public class ImageDisplayInfo {
    /**
     * 按照长边缩放
     */
    public static int FIT_LONG = 1;
    /**
     * 按照短边缩放
     */
    public static int FIT_SHORT = 2;
    /**
     * XY分别缩放
     */
    public static int FIT_XY = 0;
    /**
     * 原始比例缩放
     */
    public static int KEEP_SRC = 3;
}
