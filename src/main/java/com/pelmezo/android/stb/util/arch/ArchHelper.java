package com.pelmezo.android.stb.util.arch;

import android.os.Build;

import com.pelmezo.android.stb.util.helper.SystemPropertiesHelper;

/**
 * 芯片平台判断
 */
public class ArchHelper {
    private static final String PLATFORM = SystemPropertiesHelper.get("ro.board.platform");

    /**
     * 瑞芯微 RK3568 (ro.board.platform = rk356x)
     */
    public static boolean isRK3568() {
        return PLATFORM.startsWith("rk356") || Build.HARDWARE.contains("rk3568");
    }

    /**
     * 全志 A40i (sun8iw11p1)
     */
    public static boolean isQuanZhiA40() {
        return "sun8iw11p1".equals(Build.HARDWARE);
    }

    /**
     * 全志 T507 (sun50iw9p1)
     */
    public static boolean isT507() {
        return "sun50iw9p1".equals(Build.HARDWARE);
    }
}
