package com.pelmezo.ktv;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileMediaSource implements MediaSource {
    private RandomAccessFile file;
    private int errorType = 0;

    @Override
    public int open(String url) throws IOException {
        String path = url.startsWith("file:") ? Uri.parse(url).getPath() : url;
        try {
            file = new RandomAccessFile(path, "r");
        } catch (IOException e) {
            errorType = 1;
            return -1;
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
        try {
            return file.read(buffer, offset, size);
        } catch (IOException e) {
            errorType = 3;
            throw e;
        }
    }

    @Override
    public long seek(long pos) throws IOException {
        file.seek(pos);
        return pos;
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        }
    }

    @Override
    public long getSize() {
        try {
            return file == null ? 0 : file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public int getErrorType() {
        return errorType;
    }
}
