/*
 * Adds a position and size to a drawable; a width or height of 0 means content size.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 边界信息类
 */
public class BoundedInfo extends DrawCommonInfo {
    /**
     * 宽度、高度默认等于内容宽高
     */
    public static final int WRAP_CONTENT = 0;
    public int x, y;
    public int w = WRAP_CONTENT;
    public int h = WRAP_CONTENT;
}
