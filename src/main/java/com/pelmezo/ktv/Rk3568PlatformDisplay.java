/*
 * RK3568 display hooks that skip null arguments and otherwise only log a debug line, leaving the
 * surface view and the window unchanged.
 */
package com.pelmezo.ktv;

import android.view.SurfaceView;
import android.view.Window;

import com.pelmezo.android.stb.util.log.Logger;

/**
 * RK3568 平台特定的显示实现
 */
public class Rk3568PlatformDisplay implements PlatformDisplay {
    @Override
    public void configureSurface(SurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        Logger.debug("RK3568PlatformDisplay", "Configuring SurfaceView for RK3568 platform");
    }

    @Override
    public void configureWindow(Window window) {
        if (window == null) {
            return;
        }
        Logger.debug("RK3568PlatformDisplay", "Configuring window type for RK3568 platform");
    }
}
