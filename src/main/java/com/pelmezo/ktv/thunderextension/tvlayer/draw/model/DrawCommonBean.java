package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 绘图元素: 按自身的绘图信息画在 Canvas 上的 Drawable
 */
public abstract class DrawCommonBean extends Drawable {
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
