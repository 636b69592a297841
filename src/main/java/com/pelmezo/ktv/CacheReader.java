package com.pelmezo.ktv;

import java.io.IOException;

/**
 * 缓存网络资源的文件头, 播放器探测格式时重复读取文件头不再访问网络。
 */
public class CacheReader {
    private static final int HEAD_SIZE = 256 * 1024;
    private final MediaSource source;
    private byte[] head = new byte[0];

    public CacheReader(MediaSource source) {
        this.source = source;
    }

    /** 从当前(起始)位置读取文件头, 读完后源停在文件头之后。 */
    public void start() throws IOException {
        byte[] data = new byte[HEAD_SIZE];
        int length = 0;
        while (length < data.length) {
            int len = source.read(data, length, data.length - length);
            if (len < 0) {
                break;
            }
            length += len;
        }
        byte[] cached = new byte[length];
        System.arraycopy(data, 0, cached, 0, length);
        head = cached;
    }

    public boolean isCached(long pos) {
        return pos < head.length;
    }

    public int read(byte[] buffer, int offset, int size, int pos) {
        int n = Math.min(size, head.length - pos);
        System.arraycopy(head, pos, buffer, offset, n);
        return n;
    }

    public void release() {
        head = new byte[0];
    }

}
