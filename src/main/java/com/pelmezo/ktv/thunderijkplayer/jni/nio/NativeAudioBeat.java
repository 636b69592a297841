/*
 * Bridges a native beat-detection library to Java through one lazily created singleton. When
 * isAvailable allows it, the constructor loads the library, hands native code this object and a
 * shared 1024-float buffer, reads back a native callback handle and starts a dedicated handler
 * thread. Native code then calls postEventFromNative, which wraps the float array in a Bundle and
 * posts it to that thread. There BeatHandler forwards the array and arg1 to whichever
 * NIOAudioCallback is registered at delivery time.
 */
package com.pelmezo.ktv.thunderijkplayer.jni.nio;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Keep;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;

@Keep
public class NativeAudioBeat {

    /**
     * Stays 0 unless the native setup ran, and reset treats 0 as meaning there is no native side
     * to reset.
     */
    private long audioCallback = 0;

    private static final int EVENT_TYPE_GET_BEAT=1;

    private NIOAudioCallback nioAudioCallback=null;

    /**
     * Passed to nativeInit, so native code gets a buffer of 1024 floats tied to this instance.
     */
    private float[] result=new float[1024];

    public static boolean isAvailable(){
        return false;
    }

    public static NativeAudioBeat getInstance(){
        return AudioBeatHolder.instance;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation guarantees exactly one instance even across threads.
     */
    private static final class AudioBeatHolder {
        private static final NativeAudioBeat instance = new NativeAudioBeat();
    }

    // Invoked from native code; forwards beat results to the event handler thread.
    private static void postEventFromNative(Object weakThiz, int what,int arg1, int arg2, Object obj) {

        // A null or foreign object fails the instanceof check, so the event is silently dropped.
        if (weakThiz instanceof NativeAudioBeat) {
            NativeAudioBeat mp = (NativeAudioBeat) weakThiz;
            // The handler is null whenever the constructor skipped native setup, so native events
            // are discarded rather than failing.
            if (mp.eventHandler == null) {
                return;
            }

            // The message carries weakThiz as obj, and BeatHandler casts it back to reach that
            // instance's callback.
            Message m = mp.eventHandler.obtainMessage(what,arg1,arg2, weakThiz);

            if(obj instanceof float[]){
                Bundle bundle=new Bundle();
                // The key "result" must match the one BeatHandler reads.
                bundle.putFloatArray("result", (float[]) obj);
                m.setData(bundle);
            }

            mp.eventHandler.sendMessage(m);
        }
    }

    public long getAudioCallback() {
        return audioCallback;
    }

    public void reset(){
        if(audioCallback!=0)nativeReset();
    }

    public void setNIOAudioCallback(NIOAudioCallback nioAudioCallback) {
        this.nioAudioCallback = nioAudioCallback;
    }

    private NativeAudioBeat(){
        if(isAvailable()){
            System.loadLibrary("nio_beat_core");

            // nativeInit has to run before nativeGetCallback, since the handle is requested only
            // after registration.
            nativeInit(this,result);
            audioCallback=nativeGetCallback();

            HandlerThread looperThread = new HandlerThread("NativeAudioBeat");
            looperThread.start();
            eventHandler = new BeatHandler(looperThread.getLooper());
        }
    }

    private BeatHandler eventHandler=null;

    private static class BeatHandler extends Handler{
        BeatHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only beat events are handled, and any other what value is ignored.
            if(msg.what==EVENT_TYPE_GET_BEAT){
                NativeAudioBeat audioBeat= (NativeAudioBeat) msg.obj;
                // The callback is read when the message is handled, so one set after posting still
                // receives queued beats.
                if(audioBeat.nioAudioCallback==null)return;
                Bundle data=msg.getData();
                if(data==null)return;
                float[] array=data.getFloatArray("result");

                audioBeat.nioAudioCallback.onBeatsGet(
                        array,
                        msg.arg1);
            }
        }
    }

    private native static void nativeInit(Object beats, float[] result);
    private native void nativeReset();
    private native long nativeGetCallback();
}
