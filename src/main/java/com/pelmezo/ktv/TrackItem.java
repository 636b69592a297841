package com.pelmezo.ktv;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;

/**
 * 一路音轨：把KtvPlayer送来的PCM(MEDIA_AUDIOWRITEDATA)写进AudioTrack，播放完成(MEDIA_PLAYBACK_COMPLETE)时回调
 */
public class TrackItem {
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_AUDIOWRITEDATA = 301;

    public interface DataNumListener {
        void onDataNum(int num);
    }

    public interface CompletionListener {
        void onComplete();
    }

    private int bits;
    private int channels;
    private int rate;
    private int dataNum = 0;
    private AudioTrack audioTrack = null;
    private DataNumListener dataNumListener = null;
    private CompletionListener completionListener = null;

    public void configure(int bits, int channels, int rate) {
        this.bits = bits;
        this.channels = channels;
        this.rate = rate;
    }

    public synchronized void prepare() {
        reset();
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, encoding,
                AudioTrack.getMinBufferSize(rate, channelMask, encoding), AudioTrack.MODE_STREAM);
        audioTrack.play();
    }

    public void push(Message msg) {
        if (msg.what == MEDIA_PLAYBACK_COMPLETE) {
            if (completionListener != null) {
                completionListener.onComplete();
            }
            return;
        }
        if (msg.what != MEDIA_AUDIOWRITEDATA) {
            return;
        }
        synchronized (this) {
            if (audioTrack == null) {
                return;
            }
            byte[] data = (byte[]) msg.obj;
            audioTrack.write(data, 0, data.length);
            dataNum++;
        }
        if (dataNumListener != null) {
            dataNumListener.onDataNum(dataNum);
        }
    }

    public synchronized void reset() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        dataNum = 0;
    }

    public synchronized void setVolume(int volume) {
        if (audioTrack != null) {
            audioTrack.setVolume(volume / 100f);
        }
    }

    public void setDataNumListener(DataNumListener dataNumListener) {
        this.dataNumListener = dataNumListener;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
