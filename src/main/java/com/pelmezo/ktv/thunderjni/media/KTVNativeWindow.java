/*
 * Singleton over two native video windows, ids 0 and 1, active only on API level 24 or higher.
 * Below that level the constructor skips nativeInit, and every public method returns early, with
 * -1 from show and hide. show clears a window while keeping its surface, then starts it on the
 * given Surface. hide stops the window, and clear also clears the surface. onPause and onResume
 * only flip that window's entry in the static videoPause array. Public methods are synchronized on
 * the instance, so calls never interleave.
 */
package com.pelmezo.ktv.thunderjni.media;

import android.os.Build;
import android.util.Log;
import android.view.Surface;

public class KTVNativeWindow {
    private static final String TAG = KTVNativeWindow.class.getName();
    private final static int KTV_WINDOW_NUM = 2;
    /**
     * Created eagerly when the class loads, so nativeInit runs at most once.
     */
    private static KTVNativeWindow instance = new KTVNativeWindow();
    static boolean[] videoPause = new boolean[KTV_WINDOW_NUM];


    private KTVNativeWindow() {
        if (!checkIsValid()) {
            return;
        }
        nativeInit();
    }


    private static final native void nativeInit();

    private static final native int nativeStart(int id, Surface surface);

    private static final native int nativeStop(int id);

    private static final native int nativeCaptureVideo(int id);

    private static native int nativeClear(int id,boolean clearSurface);

    private boolean checkIdIsValid(int id) {
        if (!checkIsValid()) {
            return false;
        } else {
            // The literal 2 equals KTV_WINDOW_NUM, so valid ids always index videoPause within
            // bounds.
            return id >= 0 && id < 2;
        }
    }

    private boolean checkIsValid() {
        int sdkVer = Build.VERSION.SDK_INT;
        if (sdkVer >= 24) {
            return true;
        }
        return false;
    }


    public static KTVNativeWindow getInstance() {
        return instance;
    }


    public synchronized void clear(int id) {
        Log.d(TAG, "clear: " + id);
        if(!checkIdIsValid(id)){
            return;
        }

        nativeClear(id,true);
    }
    public synchronized int hide(int id) {
        Log.d(TAG, "hide: " + id);
        if(!checkIdIsValid(id)){
            return -1;
        }
        return nativeStop(id);
    }

    public synchronized void onPause(int id) {
        Log.d(TAG, "onPause: " + id);
        if(!checkIdIsValid(id)){
            return;
        }
        videoPause[id] = true;
    }

    public synchronized void onResume(int id) {
        Log.d(TAG, "onResume: " + id);
        if(!checkIdIsValid(id)){
            return;
        }
        videoPause[id] = false;
    }

    public synchronized int show(int id, Surface surface) {
        Log.d(TAG, "show: " + id +"surface  "+surface);
        if(!checkIdIsValid(id)){
            return -1;
        }
         // The old content is cleared while the surface is kept, before the new Surface starts.
         nativeClear(id,false);
        return  nativeStart(id, surface);
    }

}
