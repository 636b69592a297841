/*
 * Wraps a native data source whose pointer is created, given a decrypt context and a file path in
 * the constructor. A static map keyed by that pointer keeps each wrapper reachable until a delete
 * message for the pointer arrives. A static handler thread then deletes the native object, drops
 * the map entry and releases the wrapper's decrypt object. The map is guarded by synchronizing on
 * it, because the constructor and the handler thread both modify it.
 */
package com.pelmezo.ktv.thunderijkplayer.jni;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.player.playerjni.thunderapi.NativeDecrypt;

import java.util.HashMap;

@Keep
public class NativeDataSource {

    public static final String TAG = "NativeDataSource";
    private long nativeDataSourcePtr;

    private final static int MSG_DELETE_DATA_SOURCE = 0x01;

    private NativeDecrypt decrypt;

    /**
     * Pointer-to-wrapper registry. An entry lives until MSG_DELETE_DATA_SOURCE for its pointer is
     * handled.
     */
    private static HashMap<Long, NativeDataSource> sourceMap = new HashMap<>();

    private static DeleteHandler handler;

    static {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new DeleteHandler(handlerThread.getLooper());
    }

    public NativeDataSource(String mUrl) {
        // Order matters: the native object must exist before the decrypt handle and path can be
        // set on it.
        nativeDataSourcePtr = nativeCreateDataSource();
        decrypt = new NativeDecrypt();
        nativeSetDecryptContext(nativeDataSourcePtr, decrypt.getHandle());
        nativeSetFilePath(nativeDataSourcePtr, mUrl);
        synchronized (sourceMap) {
            sourceMap.put(nativeDataSourcePtr, this);
            Logger.debug(TAG, "new NativeDataSource:" + nativeDataSourcePtr + ",sourceMap.size:" + sourceMap.size());
        }
    }

    /**
     * Boxes the pointer into msg.obj and queues it, so the deletion runs on the static handler
     * thread rather than on the caller's thread.
     */
    private static void postMessageFromNative(int tag, long object) {
        Message msg = handler.obtainMessage(tag);
        msg.obj = object;
        handler.sendMessage(msg);
    }

    private static class DeleteHandler extends Handler {
        DeleteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELETE_DATA_SOURCE) {
                long ptr = (long) msg.obj;
                Logger.debug(TAG, "before delete NativeDataSource");
                // The native object is deleted first, then the Java decrypt is released. If no
                // wrapper is registered for the pointer, only the native delete happens.
                nativeDeleteDataSource(ptr);
                synchronized (sourceMap) {
                    NativeDataSource remove = sourceMap.remove(ptr);
                    if (remove != null) {
                        remove.release();
                    }
                    Logger.debug(TAG, "delete NativeDataSource:" + ptr + ",sourceMap.size:" + sourceMap.size());
                }
            }
        }
    }

    private native static long nativeCreateDataSource();

    private native static long nativeGetDataSourceProtocolPtr(long nativeDataSourcePtr);

    private native static void nativeSetFilePath(long nativeDataSourcePtr, String path);

    private native static void nativeSetDecryptContext(long nativeDataSourcePtr, long decryptCtx);

    private native static void nativeDeleteDataSource(long nativeDataSourcePtr);

    private void release() {
        decrypt.release();
        decrypt = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Asks native code for the protocol pointer of this source; the value is only meaningful until
     * the source is deleted.
     */
    public long getDataSourceProtocol() {
        return nativeGetDataSourceProtocolPtr(nativeDataSourcePtr);
    }

}
