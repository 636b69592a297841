package com.pelmezo.ktv;

/**
 * 按键载入的载入器: 在 taskExecutor 上执行 load, overrideStorage 为覆盖的来源
 */
public abstract class BaseLoader<T, K> {
    protected final BackgroundExecutor taskExecutor;
    protected final SourceProvider overrideStorage;

    protected BaseLoader(BackgroundExecutor taskExecutor, SourceProvider overrideStorage) {
        this.taskExecutor = taskExecutor;
        this.overrideStorage = overrideStorage;
    }

    protected abstract ResultHolder.LoadResult<T> load(K key);
}
