package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderstream.MediaUrl;

/**
 * 播放引擎的选择与全局配置: 每个播放源新建一个引擎(IjkPlayerWrapper或AndroidMediaPlayer),
 * 把已设置的监听与参数交给它。
 */
public class EngineConfig extends AbstractThunderPlayer {
    private static boolean hardware = false;
    private static boolean autoCache = false;
    private static boolean fixVolumeByPcm = false;
    private static int minDb = -6;
    private static int maxDb = -40;
    private static float volumeScale = 0.34f;

    private final boolean queueModel;
    private final boolean hwDecode;

    public EngineConfig(boolean queueModel, boolean isHWDecode) {
        this.queueModel = queueModel;
        this.hwDecode = isHWDecode;
    }

    /** 使用硬件解码(系统MediaPlayer) */
    public static void setHardware(boolean enabled) {
        hardware = enabled;
    }

    /** http资源边下边播(缓存文件) */
    public static void setAutoCache(boolean enabled) {
        autoCache = enabled;
    }

    /** 软件(PCM)音量 */
    public static void setVolumeLocked(boolean locked) {
        IjkPlayerWrapper.setVolumeOpenByPcm(locked);
    }

    /** 固定由软件(PCM)调节音量 */
    public static void setFlag(boolean enabled) {
        fixVolumeByPcm = enabled;
    }

    /** PCM音量范围: 最大音量dB、最小音量dB、每级dB */
    public static void setParameters(int loudDb, int quietDb, float stepDb) {
        minDb = loudDb;
        maxDb = quietDb;
        volumeScale = stepDb;
    }

    @Override
    public String getName() {
        return "EngineConfig";
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
        super.setOnPreparedListener(listener);
    }

    @Override
    public void setOnRunningListener(MediaReadyListener listener) {
        onRunningListener = listener;
        super.setOnRunningListener(listener);
    }

    @Override
    public void setOnStopListener(MediaStopListener listener) {
        onStopListener = listener;
        super.setOnStopListener(listener);
    }

    @Override
    public void setDataSource(media.MediaSource source) {
        if (iThunderPlayer != null) {
            iThunderPlayer.reset();
        }
        if (hwDecode) {
            iThunderPlayer = new AndroidMediaPlayer();
        } else {
            iThunderPlayer = new IjkPlayerWrapper(queueModel, hardware, fixVolumeByPcm, minDb, maxDb, volumeScale);
        }
        iThunderPlayer.setOnPreparedListener(onPreparedListener);
        iThunderPlayer.setOnRunningListener(onRunningListener);
        iThunderPlayer.setOnStopListener(onStopListener);
        iThunderPlayer.setOnCompletionListener(onCompletionListener);
        iThunderPlayer.setOnErrorListener(onErrorListener);
        iThunderPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        iThunderPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        iThunderPlayer.setOnInfoListener(mInfoListener);
        iThunderPlayer.setOnCacheDownloadListener(onCacheDownloadListener);
        iThunderPlayer.setVolume(volume);
        iThunderPlayer.setVideoDelayTime(videoDelayTime);
        iThunderPlayer.setAudioRemoteSampleRate(audioRemoteSampleRate);
        iThunderPlayer.setTinyAlsaOpen(isTinyAlsaOpen);
        MediaUrl url = source.getMediaUrl();
        if (autoCache && url != null && url.getUrlType() == MediaUrl.UrlType.UrlTypeHTTP) {
            source.setDownloadSource(url.getUrl(), null, onCacheDownloadListener);
        }
        super.setDataSource(source);
    }
}
