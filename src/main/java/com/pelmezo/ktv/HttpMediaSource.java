package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpTimeoutConfig;

/**
 * HTTP数据源: 按Range请求读取, seek时重新请求。
 */
public class HttpMediaSource implements MediaSource {
    private static final String TAG = "HttpMediaSource";
    private String url;
    private HttpURLConnection connection;
    private InputStream input;
    private String eTag = "";
    private String contentType;
    private long contentLength = -1;
    private long readPosition = 0;
    private int errorType = 0;

    private int connect(long position) {
        disconnect();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpTimeoutConfig.getInstance().getConnectTimeout());
            conn.setReadTimeout(HttpTimeoutConfig.getInstance().getReadTimeout());
            if (position > 0) {
                conn.setRequestProperty("Range", "bytes=" + position + "-");
            }
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                errorType = 1;
                return -1;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                errorType = 2;
                return -1;
            }
            connection = conn;
            input = conn.getInputStream();
            if (contentLength < 0) {
                contentLength = conn.getContentLengthLong();
                contentType = conn.getContentType();
                String tag = conn.getHeaderField("ETag");
                eTag = tag == null ? "" : tag;
            }
            readPosition = position;
            return 0;
        } catch (IOException e) {
            Logger.error(TAG, "connect failed: " + e.getMessage());
            errorType = 2;
            return -1;
        }
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            input = null;
        }
    }

    @Override
    public int open(String url) {
        this.url = url;
        contentLength = -1;
        return connect(0);
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        if (input == null) {
            return -1;
        }
        try {
            int len = input.read(buffer, offset, size);
            if (len > 0) {
                readPosition += len;
            }
            return len;
        } catch (IOException e) {
            errorType = 2;
            throw e;
        }
    }

    @Override
    public long seek(long pos) {
        if (pos == readPosition && input != null) {
            return pos;
        }
        return connect(pos) < 0 ? -1 : pos;
    }

    @Override
    public void close() {
        disconnect();
    }

    @Override
    public long getSize() {
        return contentLength;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public int getErrorType() {
        return errorType;
    }

    public String getETag() {
        return eTag;
    }

    public long getReadPosition() {
        return readPosition;
    }

    public long getContentLength() {
        return contentLength;
    }
}
