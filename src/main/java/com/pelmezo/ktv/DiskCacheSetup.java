package com.pelmezo.ktv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import io.reactivex.Observable;

/**
 * 图层图片的磁盘缓存 (SourceStore): 网址的图片存在缓存目录下, 以网址的文件名为名.
 * init 设定目录, 目录超过 maxSize 时按最早修改删到 trimSize 以下; 未设定时用应用的缓存目录
 */
public class DiskCacheSetup implements SourceStore {
    private static File cacheDir;
    private final Context context;

    public static void init(String dir, long maxSize, long trimSize) {
        cacheDir = new File(dir);
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        if (size <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > trimSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    public DiskCacheSetup(Context context) {
        this.context = context;
    }

    /* 本地路径原样返回, 网址换成其缓存文件 */
    @Override
    public Observable<StoreSource> fetchSource(StoreSource storeSource) {
        if (!storeSource.path.startsWith("/")) {
            storeSource.path = getCacheFile(storeSource.path).getPath();
        }
        return Observable.just(storeSource);
    }

    @Override
    public File getCacheFile(String path) {
        return new File(cacheDir != null ? cacheDir : context.getCacheDir(), StringUtil.getUrlFileName(path));
    }

    @Override
    public boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public boolean isCached(String path) {
        return getCacheFile(path).exists();
    }

    /* 删除本地路径上的缓存文件 */
    @Override
    public void deleteCache(String path) {
        new File(path).delete();
    }
}
