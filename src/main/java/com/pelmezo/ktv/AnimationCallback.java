package com.pelmezo.ktv;

/**
 * 图层图片动画的回调 (PictureInfo.useCallback 为 true 时交给图片)
 */
public interface AnimationCallback {
}
