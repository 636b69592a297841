package com.pelmezo.android.stb.util.http;

import com.pelmezo.android.stb.util.concurrent.StringLock;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.a0_2;
import okhttp3.c0_2;
import okhttp3.x_2;

import okio.d_2;
import okio.l_2;
import okio.s_2;

/**
 * HTTP下载文件(断点续传）
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    private static final StringLock LOCK = new StringLock();

    private static x_2 sSharedClient;

    public static String downloadFileSync2(String path, String url) {
        return downloadFileSync2(path, url, null, -1, -1);
    }

    public static String downloadFileSync2(String path, String url, String name) {
        return downloadFileSync2(path, url, name, -1, -1);
    }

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
        LOCK.lock(key);
        try {
            File fromFile = new File(dir, name);
            if (fromFile.exists()) {
                return fromFile.getAbsolutePath();
            }

            final File toFile = new File(dir, name + ".part");
            long seek = toFile.exists() ? toFile.length() : 0;

            //共享的客户端, 首次使用时创建
            synchronized (DownloadUtil.class) {
                if (sSharedClient == null) {
                    sSharedClient = new x_2();
                }
            }
            final x_2 client;
            if (readTimeout < 0 && connectTimeout < 0) {
                client = sSharedClient;
            } else {
                x_2.b_2 builder = sSharedClient.s();
                if (connectTimeout > 0) {
                    builder.e(connectTimeout, TimeUnit.MILLISECONDS);
                }
                if (readTimeout > 0) {
                    builder.k(readTimeout, TimeUnit.MILLISECONDS);
                }
                if (!URLConstant.isUseProxy()) {
                    builder.j(Proxy.NO_PROXY);
                }
                client = builder.c();
            }

            //校验服务器是否支持断点续传
            if (seek > 0) {
                boolean support = false;
                a0_2 verfyRequest = new a0_2.a_2().m(url)
                        .g("Range", "bytes=" + seek + "-")
                        .f().a();
                try {
                    c0_2 response = client.a(verfyRequest).V();
                    if (response.v() && response.d() == 206) {//服务器支持断点续传
                        support = true;
                        response.close();//关闭response
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!support) {//不支持, 删除未完成的缓存文件
                    Logger.error(TAG, "Range is not supported, deleting legacy temporary file");
                    if (toFile.delete()) {
                        seek = 0;
                    } else {
                        Logger.error(TAG, "deleting legacy file error");
                        return null;
                    }
                }
            }

            a0_2.a_2 builder = new a0_2.a_2().m(url);
            if (seek > 0) {
                builder.g("Range", "bytes=" + seek + "-");
            }

            a0_2 request = builder.a();
            try {
                c0_2 response = client.a(request).V();
                if (response.v()) {
                    try (s_2 input = response.a().y()) {
                        try (d_2 output = l_2.c(l_2.a(toFile))) {
                            output.R(input);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }

                    if (toFile.renameTo(fromFile)) {
                        return fromFile.getAbsolutePath();
                    }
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
