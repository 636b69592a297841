package com.pelmezo.ktv;

public class DownloadInfoException extends ReportEvent {
    public DownloadInfoException() {
        super("DownloadInfoError");
    }

    public DownloadInfoException withUrl(String url) {
        put(8, url);
        return this;
    }

    public DownloadInfoException withPath(String path) {
        put(9, path);
        return this;
    }

    public DownloadInfoException withSize(String size) {
        put(7, size);
        return this;
    }

    public DownloadInfoException withHash(String hash) {
        put(10, hash);
        return this;
    }

    public DownloadInfoException withName(String name) {
        put(6, name);
        return this;
    }
}
