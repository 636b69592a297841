package com.pelmezo.android.stb.util.concurrent;

import android.os.Handler;

/**
 * 多个使用者共享一个 Handler(及其线程), 按引用计数管理:
 * 第一次 acquire 时 createHandler 创建, 最后一个 release 后延迟 releaseDelay 毫秒退出其 Looper,
 * 期间再次 acquire 则继续使用
 */
public abstract class SharedHandlerHolder<T extends Handler> {
    private final long releaseDelay;
    private T handler;
    private int refCount;

    private final Runnable quitRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (SharedHandlerHolder.this) {
                if (refCount == 0 && handler != null) {
                    handler.getLooper().quit();
                    handler = null;
                }
            }
        }
    };

    public SharedHandlerHolder(long releaseDelay) {
        this.releaseDelay = releaseDelay;
    }

    protected abstract T createHandler();

    public synchronized T acquire() {
        if (handler == null) {
            handler = createHandler();
        } else {
            handler.removeCallbacks(quitRunnable);
        }
        refCount++;
        return handler;
    }

    public synchronized void release() {
        if (refCount > 0 && --refCount == 0 && handler != null) {
            handler.postDelayed(quitRunnable, releaseDelay);
        }
    }
}
