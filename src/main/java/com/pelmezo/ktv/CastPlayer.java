package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.util.List;

/**
 * 原唱(音频歌曲)播放：KtvPlayer输出的PCM经AudioTrackPlayerManager播放
 */
public class CastPlayer {

    public interface OnPreparedListener {
        void onPrepared(CastPlayer cp);
    }

    public interface OnVideoRunningListener {
        void onVideoRunning(CastPlayer cp);
    }

    public interface OnVideoStoppedListener {
        void onVideoStopped(CastPlayer cp);
    }

    public interface OnCompletionListener {
        void onCompletion(CastPlayer cp);
    }

    public interface OnErrorListener {
        boolean onError(CastPlayer cp, int what, int extra);
    }

    private final AudioTrackPlayerManager audioPlayer;
    private KtvPlayer mediaPlayer;
    private int volume = 0;
    private boolean mute = false;
    private OnPreparedListener preparedListener = null;
    private OnVideoRunningListener videoRunningListener = null;
    private OnVideoStoppedListener videoStoppedListener = null;
    private OnCompletionListener completionListener = null;
    private OnErrorListener errorListener = null;

    public CastPlayer(KtvPlayer player) {
        mediaPlayer = player;
        audioPlayer = new AudioTrackPlayerManager(player);
        audioPlayer.setStartListener(new AudioTrackPlayerManager.StartListener() {
            @Override
            public void onStart(AudioTrackPlayerManager player) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(CastPlayer.this);
                }
            }
        });
        audioPlayer.setSeekListener(new AudioTrackPlayerManager.SeekListener() {
            @Override
            public void onSeek(AudioTrackPlayerManager player) {
                if (videoRunningListener != null) {
                    videoRunningListener.onVideoRunning(CastPlayer.this);
                }
            }
        });
        audioPlayer.setStopListener(new AudioTrackPlayerManager.StopListener() {
            @Override
            public void onStop(AudioTrackPlayerManager player) {
                if (videoStoppedListener != null) {
                    videoStoppedListener.onVideoStopped(CastPlayer.this);
                }
            }
        });
        audioPlayer.setCompleteListener(new AudioTrackPlayerManager.CompleteListener() {
            @Override
            public void onComplete(AudioTrackPlayerManager player) {
                if (completionListener != null) {
                    completionListener.onCompletion(CastPlayer.this);
                }
            }
        });
    }

    /**
     * 接管已准备好的音频歌曲播放器
     */
    public void setMediaPlayer(KtvPlayer player) {
        mediaPlayer = player;
        audioPlayer.setPlayer(player);
        player.setOnErrorListener(new KtvPlayer.OnErrorListener() {
            @Override
            public boolean onError(KtvPlayer mp, int what, int extra) {
                audioPlayer.stop();
                return errorListener != null && errorListener.onError(CastPlayer.this, what, extra);
            }
        });
    }

    /**
     * 原唱与背景视频都准备好后放行：进入就绪状态并回调onPrepared
     */
    public void release() {
        audioPlayer.toStopState();
    }

    public byte[] getLyrics() {
        return audioPlayer.getLyricBytes();
    }

    public String getLyricString() {
        return audioPlayer.getLyricString();
    }

    public List<TrackItem> getAudioStreams() {
        return audioPlayer.getPendingTracks();
    }

    public long getCurPosition() {
        return mediaPlayer.getCurPosition();
    }

    public boolean isVideoRunning() {
        return audioPlayer.isActive();
    }

    public boolean isPlaying() {
        return audioPlayer.isActive() && !audioPlayer.isPaused();
    }

    public void start() {
        audioPlayer.start();
    }

    public boolean pause() {
        audioPlayer.pause();
        return audioPlayer.isPaused();
    }

    public void resume() {
        audioPlayer.start();
    }

    public void stop() {
        audioPlayer.stop();
    }

    public void reset() {
        audioPlayer.reset();
    }

    public boolean selectAudioStream(int stream) {
        return audioPlayer.seekTo(stream);
    }

    public boolean setMute(boolean mute) {
        this.mute = mute;
        audioPlayer.setVolume(mute ? 0 : volume);
        return mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        if (!mute) {
            audioPlayer.setVolume(volume);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoRunningListener(OnVideoRunningListener listener) {
        videoRunningListener = listener;
    }

    public void setOnVideoStoppedListener(OnVideoStoppedListener listener) {
        videoStoppedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }
}
