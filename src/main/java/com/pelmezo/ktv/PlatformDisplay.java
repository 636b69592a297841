package com.pelmezo.ktv;

import android.view.SurfaceView;
import android.view.Window;

/**
 * 各平台(SoC)对电视显示窗口和其视频 SurfaceView 的设定; 默认不做设定
 */
public interface PlatformDisplay {
    default void configureSurface(SurfaceView surfaceView) {
    }

    default void configureWindow(Window window) {
    }
}
