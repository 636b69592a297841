package com.pelmezo.ktv;

import java.io.IOException;

/**
 * 带读缓冲的数据源; 指定pids时只保留这些PID的TS包(188字节)。
 */
public class BufferedMediaSource implements MediaSource {
    private static final int TS_PACKET = 188;
    private final MediaSource source;
    private final int[] pids;
    private final byte[] buffer = new byte[TS_PACKET * 348];
    private int bufferPos = 0;
    private int bufferEnd = 0;

    public BufferedMediaSource(MediaSource source) {
        this(source, null);
    }

    public BufferedMediaSource(MediaSource source, int[] pids) {
        this.source = source;
        this.pids = pids;
    }

    private boolean accepted(int offset) {
        int pid = ((buffer[offset + 1] & 0x1f) << 8) | (buffer[offset + 2] & 0xff);
        for (int p : pids) {
            if (p == pid) {
                return true;
            }
        }
        return false;
    }

    private int fill() throws IOException {
        int len = source.read(buffer, 0, buffer.length);
        if (len > 0 && pids != null) {
            while (len % TS_PACKET != 0) {
                int n = source.read(buffer, len, TS_PACKET - len % TS_PACKET);
                if (n <= 0) {
                    break;
                }
                len += n;
            }
            int kept = 0;
            for (int off = 0; off + TS_PACKET <= len; off += TS_PACKET) {
                if (accepted(off)) {
                    System.arraycopy(buffer, off, buffer, kept, TS_PACKET);
                    kept += TS_PACKET;
                }
            }
            len = kept;
        }
        bufferPos = 0;
        bufferEnd = Math.max(len, 0);
        return len;
    }

    @Override
    public int open(String url) throws IOException {
        bufferPos = bufferEnd = 0;
        return source.open(url);
    }

    @Override
    public int read(byte[] data, int offset, int size) throws IOException {
        while (bufferPos >= bufferEnd) {
            int len = fill();
            if (len < 0) {
                return len;
            }
            if (len == 0 && pids == null) {
                return 0;
            }
        }
        int n = Math.min(size, bufferEnd - bufferPos);
        System.arraycopy(buffer, bufferPos, data, offset, n);
        bufferPos += n;
        return n;
    }

    @Override
    public long seek(long pos) throws IOException {
        bufferPos = bufferEnd = 0;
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
