/*
 * Value object describing an audio stream's format: sample rate, channel count, bytes per sample
 * and a sample-type code. The SAMPLE_TYPE constants name the values that this code may carry.
 * NativePlayerAudioCallback builds it from a four-int array sent up from native code and hands it
 * to the listener.
 */
package com.pelmezo.ktv.thunderijkplayer.jni;

public class AudioInfo {
    public static final int SAMPLE_TYPE_INT = 1;
    public static final int SAMPLE_TYPE_FLOAT = 2;
    public static final int SAMPLE_TYPE_DOUBLE = 3;

    private int sampleRate;

    private int channelCount;

    private int sampleBytes;

    private int sampleType;

    public AudioInfo(int sampleRate, int channelCount, int sampleBytes, int sampleType) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.sampleBytes = sampleBytes;
        this.sampleType = sampleType;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleBytes() {
        return sampleBytes;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSampleType() {
        return sampleType;
    }

    @Override
    public String toString() {
        return "AudioInfo{" +
                "sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", sampleBytes=" + sampleBytes +
                ", sampleType=" + sampleType +
                '}';
    }
}
