package com.pelmezo.android.stb.util.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtil {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程执行并等待执行完成; 已在主线程时直接执行
     */
    public static void runOnUIThreadSync(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
