package com.pelmezo.ktv;

/**
 * 执行后台任务
 */
public interface TaskExecutor2 {
    void execute(Runnable runnable);
}
