/*
 * Wraps a native crypt context kept as a long handle, created in the constructor and freed by
 * release, which then zeroes it. Most methods check for a zero handle first and return false, -1
 * or nothing, so calls after release do not reach native code. Methods that use the handle are
 * synchronized, so calls on one instance run one at a time. verifyHeader and init pass a header
 * buffer to nativeInitCrypt. setPosition, seek and setSegPosition move the native position. crypt,
 * encrypt and encryptSegment process data buffers, and checkAuth and write are thin wrappers over
 * crypt.
 */
package com.pelmezo.player.playerjni.thunderapi;

import com.pelmezo.ktv.NativeLibraryLoader;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ThunderDecrypt
{
    /**
     * Catches Exception, prints it and does not rethrow it, so the class still finishes
     * initializing.
     */
    static
    {
        try
        {
            NativeLibraryLoader.load();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private long decryptHandle = 0;
    /**
     * crypt rejects any size that is not a multiple of this value. It is a mutable public static,
     * so changing it affects every instance.
     */
    public static int BLOCK_SIZE = 8 * 1024;

    public ThunderDecrypt()
    {
        decryptHandle = nativeNewDecrypt();
    }

    /**
     * 设置加密运算优化
     * cpuOptimize
     *              - true   优化
     *              - false  不优化
     */
    public static void setCpuOptimize(boolean cpuOptimize) {
        nativeSetCPUOptimize(cpuOptimize);
    }

    public synchronized boolean encrypt(byte[] buff, int len, int size) {
        if (decryptHandle == 0) {
            return false;
        }
        return nativeEncrypt(decryptHandle, buff, len, size);
    }

    // 校验文件头
    public synchronized boolean verifyHeader(byte[] buff, AtomicInteger position, AtomicBoolean encrypted)
    {
        // Together these checks require at least 640 bytes: the 128-byte prefix plus the 512-byte
        // block copied below.
        if(buff == null || buff.length < 1024/8) {
            return false;
        }
        if (buff.length < 640)
        {
            return false;
        }
        if (decryptHandle == 0)
        {
            return false;
        }
        // Probes the header with parse and version off and no key. A nonzero result is treated as
        // meaning the data is encrypted.
        int ret = nativeInitCrypt(decryptHandle, buff, false,false, null);
        encrypted.set(ret != 0);
        // Plain case: the whole buffer is checked. On success the position is 512, otherwise 0.
        if(ret == 0) {
            boolean verified = nativeCheckDecrypt(decryptHandle, buff);
            if (verified) {
                position.set(512);
            } else {
                position.set(0);
            }
            return verified;
        }
        // 跳过前 128 字节后校验 512 字节
        byte[] subBuf = new byte[512];
        // Encrypted case: a 128-byte prefix is skipped, so a passing check puts the position at
        // 128 + 512 = 640. A failing check leaves it at 128.
        System.arraycopy(buff, 128, subBuf, 0, 512);
        if (nativeCheckDecrypt(decryptHandle, subBuf)) {
            position.set(640);
            return true;
        } else {
            position.set(128);
            return false;
        }
    }

    public synchronized void setPosition(long position)
    {
        if (decryptHandle == 0)
        {
            return;
        }
        // The boolean returned by the native call is discarded.
        nativeSetPosition(decryptHandle, position);
    }

    public synchronized void release()
    {
        // No zero check here. Zeroing afterwards makes the guarded methods return early from then
        // on.
        nativeDelDecrypt(decryptHandle);
        decryptHandle = 0;
    }

    public synchronized boolean crypt(byte[] buff, int len, int size)
    {
        if (decryptHandle == 0)
        {
            return false;
        }
        if(buff == null) {
            return false;
        }
        // Example: with BLOCK_SIZE 8192, a 16384-byte buffer with size 16384 passes, while size
        // 10000 fails the modulo check below.
        if(size > buff.length) {
            return false;
        }
        if (size % BLOCK_SIZE != 0)
        {
            return false;
        }
        return nativeCrypt(decryptHandle, buff, len, size);
    }

    public boolean checkAuth(byte[] buff, int len)
    {
        // Uses the full array length as size, so that length must be a multiple of BLOCK_SIZE.
        // buff.length is read before crypt's null check, so buff must not be null.
        return crypt(buff, len, buff.length);
    }

    public boolean write(byte[] buff, int len, int speedLimit)
    {
        // speedLimit is ignored, and the call behaves exactly like checkAuth.
        return crypt(buff, len, buff.length);
    }

    /**
     * 初始化解密
     *
     * @param buff
     *              - 输入待检测数据
     * @param bParse
     * @param byVersion
     * @param szKey
     *
     * @return
     *              - 句柄无效时返回 -1
     */
    public synchronized int init(byte[] buff, boolean bParse, boolean byVersion, String szKey)
    {
        if (decryptHandle == 0)
        {
            return -1;
        }
        return nativeInitCrypt(decryptHandle, buff, bParse, byVersion, szKey);
    }

    public synchronized boolean encryptSegment(byte[] buff, int len)
    {
        if (decryptHandle == 0)
        {
            return false;
        }
        // Passes size 0 to nativeEncrypt, whereas encrypt forwards the caller's size.
        return nativeEncrypt(decryptHandle, buff, len, 0);
    }

    //刷新内部buffer
    public synchronized boolean flush()
    {
        if (decryptHandle == 0)
        {
            return false;
        }
        return nativeFFlush(decryptHandle);
    }

    //定位
    public synchronized boolean seek(long timeMs)
    {
        if (decryptHandle == 0)
        {
            return false;
        }
        return nativeSeek(decryptHandle, timeMs);
    }

    //设置当前分段位置
    public synchronized void setSegPosition(int segPosition)
    {
        if (decryptHandle == 0)
        {
            return;
        }
        // As in setPosition, the native boolean result is dropped.
        nativeSetSegPosition(decryptHandle, segPosition);
    }

    private native long nativeNewDecrypt();
    private static native void nativeSetCPUOptimize(boolean cpuOptimize);
    private native int nativeInitCrypt(long handle, byte[] buff, boolean bParse, boolean byVersion, String szKey);
    private native boolean nativeSetPosition(long handle, long position);
    private native void nativeDelDecrypt(long handle);
    private native boolean nativeCheckDecrypt(long handle, byte[] buff);
    private native boolean nativeCrypt(long handle, byte[] buff, int len, int size);
    private native boolean nativeEncrypt(long handle, byte[] buff, int len, int size);
    private native boolean nativeFFlush(long handle);
    private native boolean nativeSeek(long handle, long timeMs);
    private native boolean nativeSetSegPosition(long handle, int segPosition);
}
