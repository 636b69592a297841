/*
 * Stores a bean's bound in the x, y, w and h fields of its info object and converts between that
 * origin-plus-size form and the edges of a Rect. Both accessors return false and do nothing when
 * info is null.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Rect;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.BoundedInfo;

public abstract class SimpleBoundedBean<T extends BoundedInfo> extends AbsBoundedBean {
    protected T info;

    public SimpleBoundedBean(T info) {
        this.info = info;
    }

    @Override
    public final boolean getBound(Rect rect) {
        if (info == null) {
            return false;
        }
        rect.left = info.x;
        rect.right = info.x + info.w;
        rect.top = info.y;
        rect.bottom = info.y + info.h;
        return true;
    }

    @Override
    public final boolean setBound(int x, int y, int w, int h) {
        if (info != null) {
            info.x = x;
            info.y = y;
            info.w = w;
            info.h = h;
            return true;
        }
        return false;
    }

}
