package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.arch.ArchHelper;

/**
 * 按本机平台给出 PlatformDisplay
 */
public class PlatformDisplayFactory {
    public static PlatformDisplay create() {
        return ArchHelper.isRK3568() ? new Rk3568PlatformDisplay() : new PlatformDisplay() {
        };
    }
}
