/*
 * Downloads a URL synchronously into a directory, resuming an interrupted download where possible.
 * Data goes into "<name>.part", which is renamed to the final name only after the whole body is
 * written, so an existing final file is returned at once. When a part file is left over, a HEAD
 * request with a Range header checks for a 206 reply. If it succeeds, the download resumes from
 * the part file's length; if not, the part file is deleted and the download restarts. Calls for
 * the same directory and name are serialized by a per-key lock, and one lazily created
 * OkHttpClient is shared. Every failure returns null; success returns the absolute path.
 */
package com.pelmezo.android.stb.util.http;

import com.pelmezo.android.stb.util.concurrent.StringLock;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * HTTP下载文件(断点续传）
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Locks by string key, so only downloads of the same target file wait for each other.
     */
    private static final StringLock LOCK = new StringLock();

    /**
     * Created once under the class monitor. Clients with custom timeouts are derived from it with
     * newBuilder.
     */
    private static OkHttpClient sSharedClient;

    public static String downloadFileSync2(String path, String url) {
        return downloadFileSync2(path, url, null, -1, -1);
    }

    public static String downloadFileSync2(String path, String url, String name) {
        return downloadFileSync2(path, url, name, -1, -1);
    }

    /**
     * Timeouts are in milliseconds. Only when both are negative is the shared client used
     * unchanged; a value of zero or below leaves the shared client's setting for that timeout.
     */
    public static String downloadFileSync2(String path, String url, String name, long connectTimeout, long readTimeout) {
        if (StringUtil.isNull(path) || StringUtil.isNull(url)) {
            return null;
        }
        if (StringUtil.isNull(name)) {
            name = StringUtil.getUrlFileName(url);
            if (StringUtil.isNull(name)) {
                return null;
            }
        }

        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        final String key = path + "/" + name;
        // Released in the finally block below, including on every early return.
        LOCK.lock(key);
        try {
            File targetFile = new File(dir, name);
            if (targetFile.exists()) {
                return targetFile.getAbsolutePath();
            }

            final File partFile = new File(dir, name + ".part");
            // Counts the bytes already saved; for example, a 4096-byte part file gives a request
            // header of "Range: bytes=4096-".
            long seek = partFile.exists() ? partFile.length() : 0;

            //共享的客户端, 首次使用时创建
            synchronized (DownloadUtil.class) {
                if (sSharedClient == null) {
                    sSharedClient = new OkHttpClient();
                }
            }
            final OkHttpClient client;
            if (readTimeout < 0 && connectTimeout < 0) {
                client = sSharedClient;
            } else {
                OkHttpClient.Builder builder = sSharedClient.newBuilder();
                if (connectTimeout > 0) {
                    builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                }
                if (readTimeout > 0) {
                    builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
                }
                // The proxy is turned off only on this derived client; the shared client keeps its
                // default proxy handling.
                if (!URLConstant.isUseProxy()) {
                    builder.proxy(Proxy.NO_PROXY);
                }
                client = builder.build();
            }

            //校验服务器是否支持断点续传
            if (seek > 0) {
                boolean support = false;
                Request verfyRequest = new Request.Builder().url(url)
                        .header("Range", "bytes=" + seek + "-")
                        .head().build();
                try {
                    Response response = client.newCall(verfyRequest).execute();
                    if (response.isSuccessful() && response.code() == HttpURLConnection.HTTP_PARTIAL) {//服务器支持断点续传
                        support = true;
                        response.close();//关闭response
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!support) {//不支持, 删除未完成的缓存文件
                    Logger.error(TAG, "Range is not supported, deleting legacy temporary file");
                    // If the stale part file cannot be deleted, appending a full body after it
                    // would corrupt the result, so the call gives up.
                    if (partFile.delete()) {
                        seek = 0;
                    } else {
                        Logger.error(TAG, "deleting legacy file error");
                        return null;
                    }
                }
            }

            Request.Builder builder = new Request.Builder().url(url);
            if (seek > 0) {
                builder.header("Range", "bytes=" + seek + "-");
            }

            Request request = builder.build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    try (Source input = response.body().source()) {
                        // The appending sink keeps existing part bytes, so a resumed body
                        // continues right after offset `seek`.
                        try (BufferedSink output = Okio.buffer(Okio.appendingSink(partFile))) {
                            output.writeAll(input);
                        }
                    } catch (IOException e) {
                        // On a read or write failure the partial file is kept, so a later call can
                        // resume from its length.
                        e.printStackTrace();
                        return null;
                    }

                    // If the rename fails, null is returned and the completed .part file stays in
                    // place.
                    if (partFile.renameTo(targetFile)) {
                        return targetFile.getAbsolutePath();
                    }
                } else {
                    // A non-success response is closed so its connection is released.
                    response.close();
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        } finally {
            LOCK.unlock(key);
        }
    }
}
