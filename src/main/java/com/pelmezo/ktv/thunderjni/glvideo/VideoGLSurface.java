/*
 * Wraps a native GL renderer identified by an integer handle. initSurface creates the handle once,
 * then initGL configures it. renderFrame passes the current handle to render.
 */
package com.pelmezo.ktv.thunderjni.glvideo;

public class VideoGLSurface {

    private int nativeHandle = 0;

    public static native void native_init();

    private native void render(int value);

    private native int create();

    private native int initGL(int value, String token, int videoWidth, int videoHeight);

    public void renderFrame() {
        render(nativeHandle);
    }

    public void initSurface(String token, int videoWidth, int videoHeight) {
        // A handle is created only while it is 0, so repeated initSurface calls reuse it and only
        // reconfigure GL.
        if (nativeHandle == 0) {
            nativeHandle = create();
        }
        initGL(nativeHandle, token, videoWidth, videoHeight);
    }
}
