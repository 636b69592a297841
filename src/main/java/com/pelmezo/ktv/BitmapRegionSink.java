package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * 叠加在视频上的图片(二维码)及其归一化区域, 由渲染线程取走上传。
 */
final class BitmapRegionSink {
    private Bitmap bitmap;
    private RectF region;
    private boolean changed;

    synchronized void updateRegion(Bitmap bitmap, RectF region) {
        this.bitmap = bitmap;
        this.region = region;
        changed = true;
    }

    synchronized boolean isChanged() {
        return changed;
    }

    /** 取走最新图片; 无图片时返回null */
    synchronized Bitmap take() {
        changed = false;
        return bitmap;
    }

    synchronized RectF getRegion() {
        return region;
    }
}
