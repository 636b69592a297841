/*
 * Singleton thread pool that runs the background tasks passed to execute. Because its
 * LinkedBlockingQueue is unbounded, the pool does not grow past its 7 core threads; further tasks
 * wait in the queue.
 */
package com.pelmezo.ktv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor implements BackgroundExecutor {
    private static class SingletonHolder {
        private static TaskExecutor instance = new TaskExecutor();
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private int threadCount = 0;

        @Override
        public Thread newThread(Runnable r) {
            // Names the threads android_0, android_1 and so on, in the order they are created.
            return new Thread(r, "android_" + threadCount++);
        }
    }

    private final ThreadPoolExecutor executor;

    public static TaskExecutor getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private TaskExecutor() {
        executor = new ThreadPoolExecutor(
                7,10,
                10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory()
        );
    }
}
