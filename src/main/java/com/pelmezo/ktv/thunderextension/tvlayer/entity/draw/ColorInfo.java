/*
 * A solid rectangle: the bounded area from BoundedInfo filled with one AARRGGBB value.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 颜色信息类
 */
public class ColorInfo extends BoundedInfo {
    /**
     * 颜色值，AARRGGBB格式，Integer类型
     */
    public int color;

    public ColorInfo() {
    }

    public ColorInfo(int aColor) {
        this.color = aColor;
    }
}
