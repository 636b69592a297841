/*
 * Describes a positioned text block with colour, size, padding, centring and a line limit,
 * optionally drawn over a background element. Only the background can hold sources, so
 * forEachSource delegates to it when it is a picture, a patch or another SourceInfo.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 文字信息类
 */
public class TextInfo extends BoundedInfo implements SourceInfo {
    /**
     * 文字颜色，为整数，AARRGGBB格式
     */
    public int color;
    /**
     * 文字大小，为整数
     */
    public int size;
    /**
     * 填充上下左右边界
     */
    public int paddingT, paddingB, paddingL, paddingR;
    /**
     * 垂直、水平方向的居中状态，默认都为false
     */
    public boolean centerV, centerH;
    /**
     * 最大行数
     */
    public int maxLines;
    public String text;
    /**
     * 文字的背景元素
     */
    public BoundedInfo bg;

    @JsonIgnore
    @Override
    public void forEachSource(Consumer consumer) {
        // A null or colour background fails this check and yields no sources.
        if (bg instanceof SourceInfo) {
            ((SourceInfo) bg).forEachSource(consumer);
        }
    }

}
