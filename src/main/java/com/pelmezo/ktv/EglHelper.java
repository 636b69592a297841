package com.pelmezo.ktv;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL环境: GLES2上下文(可共享纹理), 窗口surface的绑定、交换与释放。
 */
final class EglHelper {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    private EGLConfig config;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

    private void initDisplay() {
        if (display != EGL10.EGL_NO_DISPLAY) {
            return;
        }
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, attributes, configs, 1, new int[1]);
        config = configs[0];
    }

    EGLContext createContext(EGLContext shared) {
        initDisplay();
        int[] attributes = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, shared, attributes);
    }

    /** 以1x1离屏surface使用context(创建纹理时) */
    void makeCurrent(EGLContext context) {
        initDisplay();
        eglSurface = egl.eglCreatePbufferSurface(display, config,
                new int[]{EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    void initEgl(Surface surface, EGLContext context) {
        initDisplay();
        eglSurface = egl.eglCreateWindowSurface(display, config, surface, null);
        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    void swapBuffers() {
        egl.eglSwapBuffers(display, eglSurface);
    }

    void destroyEgl() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (eglSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(display, eglSurface);
            eglSurface = EGL10.EGL_NO_SURFACE;
        }
    }
}
