/*
 * Contract for a source cache: fetch a StoreSource as an Observable, map paths to cache files,
 * report connectivity, and check or delete cached entries.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.io.File;

import io.reactivex.Observable;

public interface SourceStore {
    Observable<StoreSource> fetchSource(StoreSource storeSource);
    /*缓存文件*/
    File getCacheFile(String path);

    boolean isOnline();
    /*判断是否有缓存*/
    boolean isCached(String path);
    /*删除缓存*/
    void deleteCache(String path);
}
