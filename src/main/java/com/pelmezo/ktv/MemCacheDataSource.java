package com.pelmezo.ktv;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 网络数据源的内存缓存: 每次从源读满一块缓存再供给播放器; 读块时上报缓冲开始/结束(701/702)。
 */
public class MemCacheDataSource implements MediaSource {
    private static int cacheSize = 1024 * 1024;

    private final MediaSource source;
    private MediaPlayer.OnInfoListener infoListener;
    private byte[] cache;
    private int cachePos = 0;
    private int cacheEnd = 0;
    private boolean eof = false;

    public MemCacheDataSource(MediaSource source) {
        this.source = source;
    }

    public static void setCacheSize(int size) {
        cacheSize = size;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    private void notifyInfo(int what) {
        MediaPlayer.OnInfoListener l = infoListener;
        if (l != null) {
            l.onInfo(null, what, 0);
        }
    }

    private void fill() throws IOException {
        notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START);
        cachePos = cacheEnd = 0;
        try {
            while (cacheEnd < cache.length) {
                int len = source.read(cache, cacheEnd, cache.length - cacheEnd);
                if (len < 0) {
                    eof = true;
                    break;
                }
                cacheEnd += len;
            }
        } finally {
            notifyInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END);
        }
    }

    @Override
    public int open(String url) throws IOException {
        cache = new byte[cacheSize];
        cachePos = cacheEnd = 0;
        eof = false;
        return source.open(url);
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        if (cachePos >= cacheEnd) {
            if (eof) {
                return -1;
            }
            fill();
            if (cacheEnd == 0) {
                return -1;
            }
        }
        int n = Math.min(size, cacheEnd - cachePos);
        System.arraycopy(cache, cachePos, buffer, offset, n);
        cachePos += n;
        return n;
    }

    @Override
    public long seek(long pos) throws IOException {
        cachePos = cacheEnd = 0;
        eof = false;
        return source.seek(pos);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public long getSize() {
        return source.getSize();
    }

    @Override
    public String getContentType() {
        return source.getContentType();
    }

    @Override
    public int getErrorType() {
        return source.getErrorType();
    }
}
