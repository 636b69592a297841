package com.pelmezo.ktv;

import android.view.Surface;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * BasePlayer所驱动的播放内核(ijk、硬解、海思)。
 */
public interface PlayerCore {
    Object getOwner();

    void setPreparedCallback(PreparedCallback callback);

    void setErrorCallback(ErrorCallback callback);

    void setRunningCallback(RunningCallback callback);

    void setStopCallback(StopCallback callback);

    void setSeekCompleteCallback(SeekCompleteCallback callback);

    void setCompletionCallback(CompletionCallback callback);

    void setBufferingUpdateCallback(BufferingUpdateCallback listener);

    void setInfoCallback(InfoCallback callback);

    void setCacheDownloadCallback(CacheDownloadCallback callback);

    void setDataSourceUrl(String url);

    void setDataSource(String url);

    void setDataSource(String url, String param);

    void setDataSource(ArrayList<String> urls);

    void setDataSource(ArrayList<String> urls, ArrayList<String> params, int[] indexes);

    void setDataSource(int type, String source);

    void setDataSource(String key, DownloadBean downloadBean);

    void prepareAsync();

    void start();

    boolean pause();

    void resume();

    void stop();

    void reset();

    void seek(float progress);

    long getCurPosition();

    long getDuration();

    boolean isPlaying();

    boolean isPaused();

    boolean isVideoRunning();

    boolean isAudioPlayer();

    boolean canChangeAudioChannel();

    boolean selectAudioStream(int stream);

    int getAudioStreamCount();

    boolean setAudioChannelMode(int mode);

    int setToneValue(int tone);

    void setVolume(int volume);

    boolean setMute(boolean mute);

    boolean isMute();

    void setScale(int first, int second, float value);

    void setAudioMode(boolean enable, int mode);

    void setAudioEnabled(boolean enable);

    boolean setIsLoop(boolean loop);

    boolean getIsLoop();

    void setSpeed(float speed);

    void setSurface(Surface surface);

    void setTVWindow(int x, int y, int width, int height, boolean visible, int type, int ratio);

    void setVGAWindow(int x, int y, int width, int height, boolean visible, int type, int ratio);

    void setDefaultBufferSize(int width, int height);

    void setClearWhenStop(boolean clear);

    void setVideoDelayTime(int delay);

    void setAudioStreamType(int streamType);

    void setTinyAlsaOpen(boolean open);

    void setAudioRemoteSampleRate(int sampleRate);

    void setNIOAudioCallback(boolean enable, NIOAudioCallback callback);

    void changeBGVideo(String url);

    byte[] getAudioLyrics();

    String getLyricString();

    int getPlayerID();

    String getPlayingSongServerIp();

    void notifyRefreshSurface();

    void addSurfaceFrame(SurfaceFrameInfo frame);

    void removeSurfaceFrame(SurfaceFrameInfo frame);

    void removeFrameSurfaces();

    void showFrameSurfaces(List<SurfaceFrameInfo> frames);

    List<SurfaceFrameInfo> getSurfaceFrameList();

    void showDreamLand(String url);

    void hideDreamLand();
}
