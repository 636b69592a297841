/*
 * Asks native code for a Surface's width and height and returns them as a Rect anchored at the
 * origin, or an all-zero Rect for a null surface or an unexpected result.
 */
package com.pelmezo.ktv.jni.tools;

import android.graphics.Rect;
import android.view.Surface;

public class NativeWindowHelper {
    private static native int[] GetSurfaceWidthHeight(Surface surface);

    public static Rect getSurfaceSize(Surface surface) {
        Rect tResult = new Rect(0,0,0,0);
        if (null == surface) {
            return tResult;
        }

        int[] tWidthHeight = GetSurfaceWidthHeight(surface);

        if(tWidthHeight != null && tWidthHeight.length == 2){
            tResult.right = tWidthHeight[0];
            tResult.bottom = tWidthHeight[1];
        }

        return tResult;
    }
}
