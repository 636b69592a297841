/*
 * Stands in for the natives of ThunderDecrypt (the song-file DRM in the maker's libplayerjni.so, which we
 * cannot have). A pass-through: init answers 0 ("plain, not encrypted", which the callers read as OK), the
 * header check answers OK, crypt/encrypt leave the bytes as they are. Like the native, crypt writes the
 * bytes into the file named at init (szKey) at the current position: a fresh init (byVersion false) writes
 * the 128-byte local header (zeros) and the first 512 bytes, so the local file is the downloaded one
 * behind 128 bytes, as FileDownloader and HttpFileCache count it; position/seek only move that position.
 */
package com.pelmezo.player.playerjni.thunderapi;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThunderDecrypt.class)
public class ShadowThunderDecrypt {
    private String path;
    private long position;

    @Implementation
    protected long nativeNewDecrypt() {
        return 1;
    }

    @Implementation
    protected static void nativeSetCPUOptimize(boolean cpuOptimize) {
    }

    @Implementation
    protected int nativeInitCrypt(long handle, byte[] buff, boolean bParse, boolean byVersion, String szKey) {
        path = szKey;
        position = 0;
        if (path != null && !byVersion) {
            byte[] head = new byte[640];
            System.arraycopy(buff, 0, head, 128, 512);
            nativeCrypt(handle, head, head.length, head.length);
        }
        return 0;
    }

    @Implementation
    protected boolean nativeSetPosition(long handle, long position) {
        this.position = position;
        return true;
    }

    @Implementation
    protected void nativeDelDecrypt(long handle) {
        path = null;
    }

    @Implementation
    protected boolean nativeCheckDecrypt(long handle, byte[] buff) {
        return true;
    }

    @Implementation
    protected boolean nativeCrypt(long handle, byte[] buff, int len, int size) {
        if (path != null) {
            try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
                raf.seek(position);
                raf.write(buff, 0, len);
            } catch (IOException e) {
                return false;
            }
        }
        position += len;
        return true;
    }

    @Implementation
    protected boolean nativeEncrypt(long handle, byte[] buff, int len, int size) {
        return true;
    }

    @Implementation
    protected boolean nativeFFlush(long handle) {
        return true;
    }

    @Implementation
    protected boolean nativeSeek(long handle, long timeMs) {
        position = timeMs;
        return true;
    }

    @Implementation
    protected boolean nativeSetSegPosition(long handle, int segPosition) {
        return true;
    }
}
