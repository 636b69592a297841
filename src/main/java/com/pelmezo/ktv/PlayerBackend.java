package com.pelmezo.ktv;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;

import java.util.List;

/**
 * AndroidMediaPlayer在各芯片平台上的音量、音调、音轨与显示操作。
 */
public abstract class PlayerBackend {
    private static float[] volumeTable = null;

    protected final MediaPlayer mediaPlayer;
    protected final Class<?> playerClass;
    protected final int id;

    public PlayerBackend(MediaPlayer mediaPlayer, int id) {
        this.mediaPlayer = mediaPlayer;
        this.playerClass = mediaPlayer.getClass();
        this.id = id;
    }

    /** 各音量级别对应的dB值 */
    public static void setVolumeTable(float[] table) {
        volumeTable = table;
    }

    public void setVolume(int volume) {
        float gain = volume / 100.0f;
        float[] table = volumeTable;
        if (table != null && table.length > 0) {
            int level = Math.max(0, Math.min(table.length - 1, volume * (table.length - 1) / 100));
            gain = (float) Math.pow(10, table[level] / 20);
        }
        mediaPlayer.setVolume(gain, gain);
    }

    public void setTone(int tone) {
        setAudioKey(tone);
    }

    public abstract void setAudioKey(int key);

    public abstract void selectTrack(int track);

    public abstract void switchChannel(int channel);

    /** 只有一路音频流时以声道区分原唱/伴唱 */
    public void selectAudioStream(int stream) {
        switchChannel(stream);
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void setAuxiliarySurface(SurfaceHolder surfaceHolder) {
        Logger.debug("PlayerBackend", "Not support second surface mId=" + id);
    }

    /** MediaPlayer只能输出到一个surface: 取第一个画面 */
    public void setFramesSurfaces(List<SurfaceFrameInfo> frames) {
        setSurface(frames.get(0).getSurface());
    }

    public void setSpeed(float speed) {
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
    }
}
