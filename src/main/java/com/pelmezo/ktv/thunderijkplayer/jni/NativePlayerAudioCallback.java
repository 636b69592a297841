/*
 * Process-wide singleton that relays audio events from the native player to a Java
 * PlayAudioCallback. Construction registers the instance and a four-int buffer with nativeInit,
 * records the native callback pointer as the default and starts the "NativeAudioBeat" handler
 * thread. postEventFromNative turns events into messages: audio-info events become AudioInfo
 * objects, and data events carry a byte array with its size in arg1. EventHandler then stores the
 * latest AudioInfo and calls the listener on that thread. The class also lets callers swap the
 * native callback pointer between a custom value and the default.
 */
package com.pelmezo.ktv.thunderijkplayer.jni;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.PlayAudioCallback;

public class NativePlayerAudioCallback {
    public static final String TAG = "NativePlayerAudioCallback";
    private static final int EVENT_TYPE_GET_AUDIO_DATA = 1;
    private static final int EVENT_TYPE_UPDATE_AUDIO_INFO = 2;

    public static final int AUDIO_INFO_NUM = 4;

    public static final int AUDIO_INFO_INDEX_SAMPLE_RATE = 0;
    public static final int AUDIO_INFO_INDEX_CHANNEL = 1;
    public static final int AUDIO_INFO_INDEX_SAMPLE_BYTE = 2;
    public static final int AUDIO_INFO_INDEX_SAMPLE_TYPE = 3;

    /**
     * Fixed four-slot buffer handed to nativeInit, laid out by the AUDIO_INFO_INDEX constants.
     */
    private final int[] audioInfoArray = new int[AUDIO_INFO_NUM];

    private PlayAudioCallback playAudioCallback;
    private final EventHandler eventHandler;
    /**
     * Written on the handler thread; stays null until the first audio-info event is handled.
     */
    private AudioInfo audioInfo;

    private long nativePlayAudioCallback;

    private boolean enable = false;

    private long defaultPlayAudioCallback;

    private static class SingletonHolder {
        // 唯一实例
        private static final NativePlayerAudioCallback instance = new NativePlayerAudioCallback();
    }

    // 获取唯一实例
    public static NativePlayerAudioCallback getInstance() {
        return NativePlayerAudioCallback.SingletonHolder.instance;
    }

    /**
     * True when any reported ABI is arm64-v8a, armeabi-v7a or x86_64. API 21 and later scan
     * SUPPORTED_ABIS; older releases check CPU_ABI and CPU_ABI2. A device listing only "x86" and
     * "armeabi" returns false.
     */
    public static boolean isAvailable() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                Logger.debug(TAG, "supportedAbi:" + abi);
                if (abi.equals("arm64-v8a") || abi.equals("armeabi-v7a") || abi.equals("x86_64")) {
                    ret = true;
                    break;
                }
            }
        } else {
            String cpu_abi = Build.CPU_ABI;
            String cpu_abi2 = Build.CPU_ABI2;
            Logger.debug(TAG, "CPU_ABI:" + cpu_abi + ", CPU_ABI2:" + cpu_abi2);
            if (cpu_abi.equals("arm64-v8a") || cpu_abi.equals("armeabi-v7a") || cpu_abi.equals("x86_64")
                    || cpu_abi2.equals("arm64-v8a") || cpu_abi2.equals("armeabi-v7a") || cpu_abi2.equals("x86_64")) {
                ret = true;
            }
        }

        return ret;
    }


    private static void postEventFromNative(Object weakThiz, int w, int arg1, int arg2, Object obj) {
        // Any object that is not this class, including null, is ignored.
        if (weakThiz instanceof NativePlayerAudioCallback) {
            NativePlayerAudioCallback mp = (NativePlayerAudioCallback) weakThiz;
            // nativeInit runs before eventHandler is assigned in the constructor, so an event
            // arriving during construction is dropped here.
            if (mp.eventHandler == null) {
                return;
            }

            Message msg;
            if (w == EVENT_TYPE_UPDATE_AUDIO_INFO) {
                // The array must hold at least four ints, read as rate, channel count, sample
                // bytes and sample type, in that order.
                int[] audioInfo = (int[]) obj;
                msg = mp.eventHandler.obtainMessage(w, arg1, arg2,
                        new AudioInfo(audioInfo[AUDIO_INFO_INDEX_SAMPLE_RATE], audioInfo[AUDIO_INFO_INDEX_CHANNEL],
                                audioInfo[AUDIO_INFO_INDEX_SAMPLE_BYTE], audioInfo[AUDIO_INFO_INDEX_SAMPLE_TYPE]));
            } else {
                // Data events pass obj through unchanged; the handler expects a byte array with
                // its valid length in arg1.
                msg = mp.eventHandler.obtainMessage(w, arg1, arg2, obj);
            }
            mp.eventHandler.sendMessage(msg);
        }
    }


    private static class EventHandler extends Handler {
        private NativePlayerAudioCallback owner;

        EventHandler(NativePlayerAudioCallback clsWk, Looper looper) {
            super(looper);
            owner = clsWk;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_TYPE_UPDATE_AUDIO_INFO:
                    owner.audioInfo = (AudioInfo) msg.obj;
                    if (owner.playAudioCallback != null) {
                        owner.playAudioCallback.onAudioInfoChanged(owner.audioInfo);
                    }
                    break;
                case EVENT_TYPE_GET_AUDIO_DATA:
                    byte[] data = (byte[]) msg.obj;
                    int size = msg.arg1;
                    if (owner.playAudioCallback != null) {
                        owner.playAudioCallback.onAudioDataUpdate(data, size);
                    }
                    break;
            }
        }
    }

    private NativePlayerAudioCallback() {
        nativeInit(this, audioInfoArray);
        // Both fields start at the native default so that clearCustomNativePlayAudioCallback can
        // restore it.
        defaultPlayAudioCallback = nativePlayAudioCallback = nativeGetCallback();
        HandlerThread handlerThread = new HandlerThread("NativeAudioBeat");
        handlerThread.start();
        eventHandler = new EventHandler(this, handlerThread.getLooper());
    }

    private static native void nativeInit(Object weak_this, int[] audioInfo);

    private native long nativeGetCallback();

    /**
     * Static natives, so these settings are not tied to a particular instance.
     */
    private static native void nativeSetChannelCount(int chanel);

    private static native void nativeSetResampleRate(int sampleRate);

    public void setChannelCount(int channel) {
        nativeSetChannelCount(channel);
    }

    public void setResampleRate(int sampleRate) {
        nativeSetResampleRate(sampleRate);
    }

    public void setCustomNativePlayAudioCallback(long callback) {
        this.nativePlayAudioCallback = callback;
    }

    public void clearCustomNativePlayAudioCallback() {
        this.nativePlayAudioCallback = defaultPlayAudioCallback;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    /**
     * Returns the custom pointer if one was set, otherwise the native default.
     */
    public long getNativePlayAudioCallback() {
        return nativePlayAudioCallback;
    }

    /**
     * Only stored here; no code in this class reads it.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPlayAudioCallback(PlayAudioCallback playAudioCallback) {
        this.playAudioCallback = playAudioCallback;
    }
}
