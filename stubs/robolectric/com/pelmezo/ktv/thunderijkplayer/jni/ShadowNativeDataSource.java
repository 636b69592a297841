/*
 * Stands in for the natives of NativeDataSource (the maker's native IO protocol that the ijkplayer fork reads a
 * local song file through, with its decrypt context; the maker's library, which we cannot have). Each data
 * source keeps its file path; its protocol pointer registers, with the ijkplayer stand-in's NativeProtocols, an
 * IO that reads the file as it is (decryption is the pass-through of ShadowThunderDecrypt/ShadowNativeDecrypt).
 */
package com.pelmezo.ktv.thunderijkplayer.jni;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tv.danmaku.ijk.media.player.misc.IAndroidIO;
import tv.danmaku.ijk.media.player.misc.NativeProtocols;

@Implements(NativeDataSource.class)
public class ShadowNativeDataSource {
    private static final AtomicLong pointers = new AtomicLong(1);
    private static final Map<Long, String> paths = new ConcurrentHashMap<>();

    /** IAndroidIO over a file; seek whence as FFmpeg: 0 = from start, 0x10000 = size */
    private static final class FileIO implements IAndroidIO {
        private final String path;
        private RandomAccessFile file;

        FileIO(String path) {
            this.path = path;
        }

        @Override
        public int open(String url) {
            try {
                file = new RandomAccessFile(path, "r");
                return 0;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public int read(byte[] buffer, int size) throws IOException {
            return file.read(buffer, 0, size);
        }

        @Override
        public long seek(long offset, int whence) throws IOException {
            if (whence == 0x10000) {
                return file.length();
            }
            file.seek(offset);
            return offset;
        }

        @Override
        public int close() throws IOException {
            if (file != null) {
                file.close();
            }
            return 0;
        }
    }

    @Implementation
    protected static long nativeCreateDataSource() {
        return pointers.getAndIncrement();
    }

    @Implementation
    protected static void nativeSetFilePath(long nativeDataSourcePtr, String path) {
        paths.put(nativeDataSourcePtr, path);
    }

    @Implementation
    protected static void nativeSetDecryptContext(long nativeDataSourcePtr, long decryptCtx) {
    }

    @Implementation
    protected static long nativeGetDataSourceProtocolPtr(long nativeDataSourcePtr) {
        NativeProtocols.register(nativeDataSourcePtr, new FileIO(paths.get(nativeDataSourcePtr)));
        return nativeDataSourcePtr;
    }

    @Implementation
    protected static void nativeDeleteDataSource(long nativeDataSourcePtr) {
        paths.remove(nativeDataSourcePtr);
        NativeProtocols.unregister(nativeDataSourcePtr);
    }
}
