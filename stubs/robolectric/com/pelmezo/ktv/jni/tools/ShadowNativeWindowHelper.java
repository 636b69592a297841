/*
 * Stands in for NativeWindowHelper's native (the maker's library reads a Surface's native window size). A plain
 * display: Robolectric's surfaces have no native window, so the size is unknown (no answer, read as 0x0).
 */
package com.pelmezo.ktv.jni.tools;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeWindowHelper.class)
public class ShadowNativeWindowHelper {

    @Implementation
    protected static int[] GetSurfaceWidthHeight(Surface surface) {
        return null;
    }
}
