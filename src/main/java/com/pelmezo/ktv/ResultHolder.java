package com.pelmezo.ktv;

/**
 * 载入结果
 */
public class ResultHolder {
    public static class LoadResult<T> {
        public T value;
    }
}
