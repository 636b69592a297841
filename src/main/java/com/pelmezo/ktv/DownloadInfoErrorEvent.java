package com.pelmezo.ktv;

public class DownloadInfoErrorEvent extends ReportEvent {
    public DownloadInfoErrorEvent() {
        super("DownloadInfoError");
    }

    public DownloadInfoErrorEvent withUrl(String url) {
        put(8, url);
        return this;
    }

    public DownloadInfoErrorEvent withPath(String path) {
        put(9, path);
        return this;
    }

    public DownloadInfoErrorEvent withSize(String size) {
        put(7, size);
        return this;
    }

    public DownloadInfoErrorEvent withHash(String hash) {
        put(10, hash);
        return this;
    }

    public DownloadInfoErrorEvent withName(String name) {
        put(6, name);
        return this;
    }
}
