/*
 * Turns raw recording bytes into tone detections and fans them out to ScoreListener instances.
 * Each onAudioData call decodes little-endian 16-bit samples and scales them to floats. It runs
 * CepDetect on blocks of up to 512 samples and hands each result to every listener with a 10 ms
 * window taken from the shared PlayClock. The dispatcher attaches itself to the
 * RecordingController only while listeners exist, whichever of setAudioSource and addListener
 * comes first.
 */
package app.score;

import com.pelmezo.sinewavetest.CepDetect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools;

import app.recording.RecordingController;
import app.recording.RecordingListener;
import callback.ScoreCallback;

/**
 * 音频数据处理和分发.
 */
class ToneDispatcher implements RecordingListener {
    private List<ScoreListener> listeners = new ArrayList<>();

    private float[] floatBuffer = new float[512];

    /**
     * Keeps up to 10 released sample arrays for reuse; obtainShortBuffer allocates a new one only
     * when the pool is empty.
     */
    private Pools.SimplePool<short[]> shortBufferPool = new Pools.SimplePool<>(10);

    private short[] obtainShortBuffer(int size) {
        short[] buffer = shortBufferPool.acquire();

        if (buffer == null) {
            buffer = new short[size];
        }
        return buffer;
    }

    public static ToneDispatcher getInstance() {
        return DispatcherHolder.INSTANCE;
    }

    private PlayClock clock;
    private ScoreCallback callback;

    private long getClockPosition() {
        if (clock == null) {
            // Without a clock, timestamps start from 0.
            return 0;
        }
        return clock.getPosition();
    }

    /**
     * 对回调函数的调用.
     *
     * @param startTime 命中开始时间
     * @param endTime   命中结束时间
     * @param index  命中的置索引
     * @param clarity   命中的音量
     */
    private synchronized void dispatchToListeners(long startTime, long endTime,
            int index, int clarity) {
        // Runs under the same lock as addListener and removeListener, so the list can't change
        // during iteration.
        for (ScoreListener listener : listeners) {
            listener.onNoteDetected(startTime, endTime, index, clarity);
        }
    }

    /**
     * 分发音频数据.
     *
     * @param data 原始音频数据
     */
    @Override
    public void onAudioData(byte[] data) {
        short[] shortBuffer = obtainShortBuffer(data.length >> 1);
        final ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuf = buffer.asShortBuffer();
        // Two bytes form one sample, so a 1024-byte chunk fills 512 shorts.
        shortBuf.get(shortBuffer);

        long now = getClockPosition();
        // Windows begin 50 ms before the clock position and advance 10 ms per analysed block.
        now -= 50;
        int sampleCount = shortBuffer.length;
        if (floatBuffer == null) {
            floatBuffer = new float[512];
        }
        int index = 0;
        for (int i = 0; i < sampleCount; i++) {
            // Dividing by -32768 inverts the sign: -32768 becomes 1.0 and 16384 becomes -0.5. The
            // clamps keep the result within [-1, 1].
            float sample = shortBuffer[i] / -32768F;
            sample = (sample > 1.0F) ? 1.0F : sample; //sanity clipping as it is possible
            //that a very hot result clips.

            floatBuffer[index++] = (sample < -1.0F) ? -1.0F : sample;
            // A block is analysed once 512 samples are collected or the input runs out, so 1000
            // samples give blocks of 512 and 488, with windows starting at now and now+10.
            if (index == 512 || i == sampleCount - 1) {
                int[] toneIndex = new int[1];
                int[] clarity = new int[1];
                // 48000 is the same value that setAudioSource passes to setFormat.
                CepDetect.getInstance().getInd(floatBuffer, 2975, toneIndex, clarity, 48000);
                long next = now + 10;
                dispatchToListeners(now, next, toneIndex[0], clarity[0]);
                now = next;
                index = 0;
            }
        }
        // The array goes back to the pool for the next call.
        recycleShortBuffer(shortBuffer);
    }

    synchronized void addListener(ScoreListener listener) {
        // Duplicates are ignored, and adding the first listener attaches the dispatcher to the
        // audio source.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
        if (listeners.size() == 1 && audioSource != null) {
            audioSource.addListener(this);
        }
    }

    synchronized void removeListener(ScoreListener listener) {
        // Only removing the last listener detaches the dispatcher from the source.
        if (listeners.remove(listener) && listeners.size() == 0 && audioSource != null) {
            audioSource.removeListener(this);
        }
    }

    private RecordingController audioSource = null;

    public void setAudioSource(RecordingController audioSource) {
        this.audioSource = audioSource;
        if (this.audioSource != null) {
            this.audioSource.setFormat(this, 48000, 1, 2);
            // Attaches immediately if listeners were registered before the source was set.
            if (listeners.size() > 0) {
                this.audioSource.addListener(this);
            }
        }

    }

    public void recycleShortBuffer(short[] shortBuffer) {
        shortBufferPool.release(shortBuffer);
    }

    void setClock(PlayClock clock) {
        this.clock = clock;
    }

    public void setCallback(ScoreCallback callback) {
        this.callback = callback;
    }

    private ToneDispatcher() {
    }

    private static class DispatcherHolder {
        private static final ToneDispatcher INSTANCE = new ToneDispatcher();
    }
}
