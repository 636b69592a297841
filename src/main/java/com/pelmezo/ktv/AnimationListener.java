package com.pelmezo.ktv;

import android.graphics.drawable.Drawable;

/**
 * 动画图片播放结束的回调
 */
public interface AnimationListener {
    void onAnimationEnd(Drawable drawable);
}
