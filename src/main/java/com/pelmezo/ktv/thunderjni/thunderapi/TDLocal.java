/*
 * Loads the handwrite native library and exposes a native initializer that takes a path.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

public class TDLocal {
    static {
        System.loadLibrary("handwrite");
    }

    public native static int native_init(String callPath);

}
