package com.pelmezo.android.stb.util.interfaces;

/**
 * 一路音频的PCM格式 (MEDIA_AUDIOPREPARED 的 AudioInfoList)
 */
public class AduioInfo {
    public int SamplesRate;
    public int SamplesBits;
    public int Channels;
    public int dbVolume;
    public PushMsgtoAudioTrackPlayerListener pushMsgtoAudioTrackPlayerListener;

    @Override
    public String toString() {
        return "AduioInfo{" +
                "SamplesRate=" + SamplesRate +
                ", SamplesBits=" + SamplesBits +
                ", Channels=" + Channels +
                ", dbVolume=" + dbVolume +
                '}';
    }
}
