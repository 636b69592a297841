package com.pelmezo.ktv;

/**
 * 边下边播时缓存文件的下载进度与完成通知。
 */
public interface CacheDownloadListener {
    void onCacheDownloadProgress(String url, int progress);

    void onCacheFileDownloaded(String url, String filePath, int errorCode);
}
