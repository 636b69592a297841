/*
 * A source read from a stored path; the path doubles as its key, so a different path marks a
 * changed source.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 存储来源类
 */
public class StoreSource extends Source {
    public String path;
    public StoreSource() {
        super(OPT_STORE);
    }
    @Override
    public String getKey() {
        return path;
    }
    public StoreSource(String p) {
        // Chaining to the no-arg constructor sets opt before the path is stored.
        this();
        path = p;
    }
}
