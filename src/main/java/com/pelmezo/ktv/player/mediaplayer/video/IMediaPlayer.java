package com.pelmezo.ktv.player.mediaplayer.video;

import android.view.Surface;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;

import java.util.ArrayList;
import java.util.List;

public interface IMediaPlayer {

    void setDataSource(int outIndex, String path);
    void setDataSourceUrl(String url);
    void setAudioStreamType(int audioStreamType);
    void setDataSource(String id, String url);

    long getCurPosition();

    long getDuration();
    boolean isPlaying();
    /** local play  media**/

    void setDataSource(String localSongPath) ;
    void setDataSource(ArrayList<String> localSongList);
    void setDataSource(ArrayList<String> localSongList , ArrayList<String> originalSongIds, int[] originalSongIdScoreTypes);

    /**
     * 在线歌曲播放  分为2种路径  一种加密文件下载链接  另一种不加密文件下载链接
     * @param onlineSongSavePath 文件下载存放目录
     * @param downloadBean
     */
    void setDataSource(String onlineSongSavePath, DownloadBean downloadBean)throws  Exception;


    void addSurfaceFrame(SurfaceFrameInfo surfaceFrame);
    void removeSurfaceFrame(SurfaceFrameInfo surfaceFrame);
    List<SurfaceFrameInfo> getSurfaceFrameList();
    void removeFrameSurfaces();

    void notifyRefreshSurface();
    /**
     * 在onPrepared回调中调用或者prepareAsync() 之后调用
     */
    void start() throws IllegalStateException;
    boolean pause() throws IllegalStateException;
    void stop() throws IllegalStateException;
    void resume() throws IllegalStateException;

    void setClearWhenStop(boolean clearWhenStop);

    void showFrameSurfaces(List<SurfaceFrameInfo> frameList);
    public void reset();
    /**
     * start() depends on this call. Call start() after prepareAsync() or inside onPrepared().
     */
    void prepareAsync() throws IllegalStateException;
    /**
     * The position is a fraction of getDuration(), e.g. 0.5 seeks to the middle of the media.
     */
    void seek(float position);//0~1
    void setSpeed(float speed);

    boolean setIsLoop(boolean isLoop);
    boolean getIsLoop();
    void setSurface(Surface surface);
    void setSurface(int padding_width,int padding_height,Surface surface);

    boolean isPaused();
    int getAudioStreamCount();
    int getDecoderID() ;
    boolean isVideoRunning();

    boolean isPlayingAudio();
    void setNIOAudioCallback(boolean enableNIOAudioCallback,NIOAudioCallback callback);


    int getPlayerID();

    boolean selectAudioStream(int index);
    boolean setAudioChannelMode(int audioMode);

    boolean setMute(boolean mute);
    boolean isMute();
    void setToneValue(int value);
    void setVideoDelayTime(int delay_time_millis);
    void setVolume(int percent);//播放器音量 0-100
    int getVolume();
    void setTVWindow(int x,int y,int width,int height,boolean isFullScreen ,int width_heigh ,int padding_width);
    void setVGAWindow(int x,int y,int width,int height,boolean isFullScreen,int width_heigh,int padding_width);
    void setAudioRemoteSampleRate(int sampleRate);

    void setDefaultBufferSize(int width, int height);
    void setTinyAlsaOpen(boolean enable);
    void setOnPreparedListener(OnPreparedListener listener);
    public void setOnCacheDownloadListener(OnCacheDownloadListener cacheDownload);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnAudioCompleteListener(OnAudioCompleteListener listener);
    void setOnVideoStoppedListener(OnVideoStoppedListener listener);
    void setOnVideoRunningListener(OnVideoRunningListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void changeBGVideo(String url);
    void showDreamLand(String path);
    void hideDreamLand();
    void setOnErrorListener(OnErrorListener listener);
    boolean isSongCanChangeAudioChannel();

    public String getLyricString();
    public byte[] getAudioLyrics();

    public String getPlayingSongServerIp();

    interface OnCacheDownloadListener {
        /**
         * @param url
         * @param path
         * @param code 0:下载成功    非0：下载失败
         */
        void onCacheFileDownloaded(final String url, final String path, final int code);

        void onCacheDownloadProgress(final String url, final int code);
    }

    public interface OnPreparedListener{
        void onPrepared(IMediaPlayer player);
    }
    /**
     * MEDIA_INFO_ and MEDIA_ERROR_ values share numbers (both UNKNOWN constants are 1), so which
     * listener a code arrives on decides its meaning.
     */
    interface OnInfoListener{
        void onInfo(IMediaPlayer player, int what, int extra);
    }
    // notify video render
    public interface OnVideoRunningListener{
        void onVideoRunning(IMediaPlayer player);
    }
    public interface OnAudioCompleteListener{
        void onAudioComplete(IMediaPlayer player);
    }
    public interface OnVideoStoppedListener{
        void onVideoStopped(IMediaPlayer player);
    }
    public interface OnCompletionListener{
        void onCompletion(IMediaPlayer player);
    }
    public interface OnBufferingUpdateListener{
        void onBufferingUpdate(IMediaPlayer player,int percent);
    }

    interface OnSeekCompleteListener{
        void onSeekComplete(IMediaPlayer player);
    }

    public interface OnErrorListener{
        boolean onError(IMediaPlayer player, int what, int extra);
    }

    void setOnInfoListener(OnInfoListener listener);

    public interface OnDataUnderloadedListener {
        public void onDataUnderloaded(String event);
    }

    void setOnDataUnderloadedListener(OnDataUnderloadedListener listener);

    /**
     * Unspecified media player error.
     */
    int MEDIA_ERROR_UNKNOWN = 1;

    /**
     * 视频不能用作渐进的视频
     */
    int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;


    /**
     * Server died. In this case, the application must release the MediaPlayer object and instantiate a new one.
     */
    int MEDIA_ERROR_SERVER_DIED = 100;


    /**
     * Bad interleaving means that a media has been improperly interleaved or not interleaved at all, e.g has all the video samples first then all the audio ones. Video is not plyed in this case,
     * but the audio one should still work.
     */
    int MEDIA_INFO_BAD_INTERLEAVING = 800;

    /**
     * The media cannot be seeked (e.g live stream)
     */
    int MEDIA_INFO_NOT_SEEKABLE = 801;

    /**
     * A new set of metadata is available.
     */
    int MEDIA_INFO_METADATA_UPDATE = 802;
    /**
     * Timed text track error.
     */
    int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    /**
     * Subtitle track was not supported by the media framework.
     */
    int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    /**
     * Reading the subtitle track takes too long.
     */
    int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;
    /**
     * File or network related operation errors.
     */
    int MEDIA_ERROR_IO = -1004;
    /**
     * Bitstream is not conforming to the related coding standard or file spec.
     */
    int MEDIA_ERROR_MALFORMED = -1007;
    /**
     * Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.
     */
    int MEDIA_ERROR_UNSUPPORTED = -1010;
    /**
     * Some operation takes too long to complete, usually more than 3-5 seconds.
     */
    int MEDIA_ERROR_TIMED_OUT = -110;

    /**
     * Unspecified media player info.
     */
    int  MEDIA_INFO_UNKNOWN = 1;
    /**
     * The player just pushed the very first video frame for rendering.
     */
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /**
     * The player just pushed the very first audio frame for rendering.
     *
     */
    int  MEDIA_INFO_AUDIO_RENDERING_START=10002;
    /**
     * The video is too complex for the decoder: it can't decode frames fast enough.
     * Possibly only the audio plays fine at this stage.
     */
    int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    /**
     * MediaPlayer is temporarily pausing playback internally in order to
     * buffer more data.
     */
    int MEDIA_INFO_BUFFERING_START = 701;
    /**
     * MediaPlayer is resuming playback after filling buffers.
     */
    int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Bandwidth in recent past.
     */
    int MEDIA_INFO_NETWORK_BANDWIDTH = 703;

    /**
     * An accurate seek has completed.
     */
    int MEDIA_INFO_MEDIA_ACCURATE_SEEK_COMPLETE=10100;


    /**
     * Codes from 10001 to 10100 extend the info set. Keep each one distinct, because info
     * listeners receive only the number.
     */
    int MEDIA_INFO_AUDIO_DECODED_START =  10003;

    int MEDIA_INFO_VIDEO_DECODED_START =  10004;
    /*播放解复用成功*/
    int MEDIA_INFO_FIND_STREAM_INFO = 10006;
    /*播放打开输入URL*/
    int MEDIA_INFO_OPEN_INPUT = 10005;

    /**
     * The codes below 10000 here, and the negative error codes, use the same numbers as
     * android.media.MediaPlayer, so they line up with platform codes. Do not renumber them.
     */
    int MEDIA_INFO_STARTED_AS_NEXT = 2;
    /* 打开视频播放 */
    int MEDIA_INFO_COMPONENT_OPEN =  10007;
    /* 视频开始跳转 */
    int MEDIA_INFO_VIDEO_SEEK_RENDERING_START =  10008;
    /* 音频开始跳转 */
    int MEDIA_INFO_AUDIO_SEEK_RENDERING_START=  10009;
    /* 旋转视频 */
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED =  10001;

    /**
     * Negative like the other error codes, and outside their range.
     */
    int MEDIA_ERROR_GET_DOWNLOAD_INFO = -90001;
}
