package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * VideoGLView的主渲染线程: 建立共享纹理的EGL上下文池与解码输出的SurfaceTexture,
 * 之后每来一帧更新纹理并唤醒各surface的渲染线程。
 */
final class RenderThread extends Thread {
    private static final int CONTEXT_COUNT = 4;
    private final VideoGLView view;
    private final AtomicBoolean waitFlag;

    RenderThread(VideoGLView view, AtomicBoolean waitFlag) {
        super("VideoGLView-render");
        this.view = view;
        this.waitFlag = waitFlag;
    }

    @Override
    public void run() {
        EglHelper eglHelper = null;
        try {
            eglHelper = new EglHelper();
            EGLContext context = eglHelper.createContext(EGL10.EGL_NO_CONTEXT);
            for (int i = 0; i < CONTEXT_COUNT; i++) {
                view.eglContextPool.put(eglHelper.createContext(context));
            }
            eglHelper.makeCurrent(context);
            view.createSurfaceTexture();
        } catch (Throwable e) {
            Logger.error("VideoGLView", "init render failed: " + e);
        } finally {
            synchronized (view.eglLock) {
                waitFlag.set(true);
                view.eglLock.notifyAll();
            }
        }
        try {
            while (view.renderState.get() == 1) {
                if (view.frameTimestamps.poll(100, TimeUnit.MILLISECONDS) == null) {
                    continue;
                }
                view.updateTexture();
                synchronized (view.frameLock) {
                    view.frameLock.notifyAll();
                }
            }
        } catch (InterruptedException e) {
            Logger.debug("VideoGLView", "render thread interrupted");
        } finally {
            view.releaseCurrentSurfaces();
            if (eglHelper != null) {
                eglHelper.destroyEgl();
            }
        }
    }
}
