package com.pelmezo.ktv;

import java.io.IOException;

/**
 * 播放数据的IO源(http、文件、udp、缓存)。
 */
public interface MediaSource {
    int open(String url) throws IOException;

    int read(byte[] buffer, int offset, int size) throws IOException;

    long seek(long pos) throws IOException;

    void close() throws IOException;

    long getSize();

    String getContentType();

    /**
     * 错误类型: 1 资源不存在, 2 网络错误, 3 本地IO错误, 4 其他
     */
    int getErrorType();
}
