/*
 * Turns a StoreSource whose path names remote content into one that points at a local cache file.
 * load asks the SourceStore for the cache file matching that path, downloads into it through a
 * shared HttpDownloadHelper, and maps the resulting key/value pair back onto the same StoreSource.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.http.HttpDownloadHelper;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.model.KeyValuePair;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class StoreSourceDownloader implements StoreSourceLoader {
    /**
     * A single helper, built from URLConstant.BASE_URL_TEST, is shared by every instance.
     */
    private static HttpDownloadHelper downloadHelper = new HttpDownloadHelper<>(URLConstant.BASE_URL_TEST, 10);

    private SourceStore cacheStore;

    public StoreSourceDownloader(SourceStore store) {
        cacheStore = store;
    }


    @Override
    public Observable<StoreSource> load(final StoreSource storeSource) {
    // 下载storeSource指定的远程存储内容，到本地缓存，更新storeSource中的路径信息并返回
        String key = storeSource.path;

        File cacheFile = cacheStore.getCacheFile(key);

        // 通过下载，本地缓存文件，URL->Path键值关系建立
        Observable<KeyValuePair<String,String>> single = downloadHelper.downloadFile(cacheFile,key);

        // 转换结果类型为StoreSource
        Observable<StoreSource> storeSourceSingle = single.map(
                new Function<KeyValuePair<String, String>, StoreSource>() {
                    @Override
                    public StoreSource apply(KeyValuePair<String, String> stringKeyValuePair) throws Exception {
                        // The store's entry for the old path is deleted before the source is
                        // repointed. The input object itself is modified and returned, so every
                        // holder of that StoreSource sees the new path.
                        String oldPath = stringKeyValuePair.getKey();
                        String newPath = stringKeyValuePair.getValue();
                        // 使用本地文件之前删除旧的映射关系
                        cacheStore.deleteCache(oldPath);
                        storeSource.path = newPath;
                        return storeSource;
                    }
                }
        );

        return storeSourceSingle;
    }
}
