/*
 * Holds one native decrypt object as a handle created in the constructor. release frees it but
 * leaves the final field unchanged, so getHandle still returns the freed value afterwards.
 */
package com.pelmezo.player.playerjni.thunderapi;

public class NativeDecrypt {
    private final long handle;

    public NativeDecrypt() {
        handle = createDecrypt();
    }

    public void release() {
        nativeDeleteDecrypt(handle);
    }

    public long getHandle() {
        return handle;
    }

    private static native long createDecrypt();
    private static native void nativeDeleteDecrypt(long handle);
}
