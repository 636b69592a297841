package com.pelmezo.ktv;

/**
 * 执行后台任务
 */
public interface BackgroundExecutor {
    void execute(Runnable runnable);
}
