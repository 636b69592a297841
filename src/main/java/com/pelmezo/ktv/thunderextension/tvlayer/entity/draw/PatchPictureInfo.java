/*
 * Describes a stretchable image built from patch sources, with a stretch mode (horizontal,
 * vertical or nine-patch) and a fill of stretch or tile for each axis. The defaults are vertical
 * mode with stretching on both axes. forEachSource hands each non-null patch to the consumer in
 * array order.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 拉伸图(.9图)
 */
public class PatchPictureInfo extends BoundedInfo implements SourceInfo {
    /**
     * 水平
     */
    public static final String MODE_H = "h";
    /**
     * 垂直
     */
    public static final String MODE_V = "v";
    /**
     * 普通9图
     */
    public static final String MODE_9 = "9";

    /**
     * 拉伸填充
     */
    public static final String FILL_STRETCH = "stretch";
    /**
     * 平铺填充
     */
    public static final String FILL_TILE = "tile";

    /**
     * One of MODE_H, MODE_V or MODE_9; defaults to vertical.
     */
    public String mode = MODE_V;
    /**
     * 水平方向的填充
     */
    public String fillH = FILL_STRETCH;
    /**
     * 垂直方向的填充
     */
    public String fillV = FILL_STRETCH;
    /**
     * Patch sources; null entries are skipped during traversal.
     */
    public Source[] patches;

    @JsonIgnore
    @Override
    public void forEachSource(Consumer consumer) {
        if (patches == null) {
            return;
        }
        for (Source src : patches) {
            if (src != null) {
                consumer.onSource(src);
            }
        }
    }

    /**
     * Marker annotations kept only in source form to group the allowed string constants; they have
     * no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PatchModes{}

    @Retention(RetentionPolicy.SOURCE)
    @interface FillModes{}
}
