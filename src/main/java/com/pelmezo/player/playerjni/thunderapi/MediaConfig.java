/*
 * Hands an Android MediaPlayer to native code through one static JNI method.
 */
package com.pelmezo.player.playerjni.thunderapi;

import android.media.MediaPlayer;

public class MediaConfig {
    public static native void nativeMediaConfig(MediaPlayer mp);
}
