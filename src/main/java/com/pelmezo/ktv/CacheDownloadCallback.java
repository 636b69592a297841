/*
 * Listener contract keyed by URL: one call carries a progress integer, the other a file path and
 * an error code.
 */
package com.pelmezo.ktv;

public interface CacheDownloadCallback {
    void onCacheDownloadProgress(String url, int progress);
    void onCacheFileDownloaded(String url, String filePath, int errorCode);
}
