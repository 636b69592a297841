/*
 * Defines a player API and implements most of it by forwarding to another AbstractThunderPlayer
 * held in iThunderPlayer, so players can be stacked into a chain. Most setters first record their
 * argument in a field of this object and then pass it on if a delegate is present, so the field
 * keeps the caller's last value even while none is wired. Getters and actions call the delegate
 * or, when it is null, return a fixed default such as 0, false or null, usually after a debug log.
 * Two static factories create concrete players, one from two flags and one from a numeric type
 * code.
 */
package com.pelmezo.ktv;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;

import java.util.List;

import tv.danmaku.ijk.media.player.MediaInfo;

/**
 *@description 播放器抽象类
 **/
public abstract class AbstractThunderPlayer {

    /**
     * Negative error codes exposed for subclasses and callers; nothing in this class reads or
     * returns them itself.
     */
    public static final int MEDIA_ERROR_GET_DOWNLOAD_INFO = -90001;
    public static final int THUNDER_DATASOURCE_ERROR = -32202;
    public static final int EXTRA_ERROR_NOSONG = -102;
    public static final int EXTRA_ERROR_NETWORK = -103;
    public static final int EXTRA_ERROR_LOCAL_IO = -104;
    public static final int EXTRA_ERROR_UNKNOW = -101;
    public static final int EXTRA_ERROR_EXCEPTION = -199;

    /**
     * Audio channel status values. ORIGINAL (0) is what getAudioChannelStatus reports with no
     * delegate; INIT (-1) matches the starting audioChannel and the -1 that setAudioChannel
     * returns with no delegate.
     */
    public static final int AUDIOCHANNEL_STATUS_ORIGINAL = 0;
    public static final int AUDIOCHANNEL_STATUS_ACCOMPANY = 1;
    public static final int AUDIOCHANNEL_STATUS_INIT = -1;

    /**
     * Public factory that always builds a new EngineConfig from the two flags, so it never returns
     * null.
     */
    public static AbstractThunderPlayer createThunderPlayer(boolean queueModel, boolean isHWDecode) {
        return new EngineConfig(queueModel, isHWDecode);
    }

    /**
     * Maps a type code to a concrete player. Codes 0 and 4 give the same ThunderVideoPlayer(true,
     * isHWDecode), SimplePlayer and FixedChannelPlayer ignore isHWDecode, and any code not listed,
     * including 7, reaches the no-argument ThunderVideoPlayer below.
     */
    protected static AbstractThunderPlayer createThunderPlayer(int type, boolean isHWDecode) {
        switch (type) {
            case 0:
                return new ThunderVideoPlayer(true, isHWDecode);
            case 1:
                return new SimplePlayer();
            case 2:
                return new LegacyPlayer(isHWDecode);
            case 3:
                return new FixedChannelPlayer();
            case 4:
                return new ThunderVideoPlayer(true, isHWDecode);
            case 5:
              // Code 5 yields null, so a caller using it must check the result before calling any
              // method on it.
              return null;
            case 6:
                return new DualTrackPlayer(isHWDecode);
            case 8:
                return new OverlayHelper(isHWDecode);
        }

        return new ThunderVideoPlayer();
    }

    /**
     * Serves as the log tag for every message in this class, and the listener setters also print
     * it next to the delegate's name to show the forwarding chain.
     */
    public abstract String getName();

    /**
     * Last source passed to setDataSource; reset clears it only when a delegate exists.
     */
    public media.MediaSource mediaSource;

    /**
     * Target of every forwarded call. It is public and null at first, so code outside this class
     * can wire or swap it, and while it is null the methods below fall back to caching and
     * defaults. Its type allows a delegate that itself wraps another player.
     */
    public AbstractThunderPlayer iThunderPlayer = null;

    /**
     * Each listener field is written by its setter whether or not a delegate exists, then
     * forwarded if one does.
     */
    public OnPreparedListener onPreparedListener = null;
    public MediaReadyListener onRunningListener = null;
    public MediaStopListener onStopListener = null;
    public OnCompletionListener onCompletionListener = null;
    public OnErrorListener onErrorListener = null;
    public OnSeekCompleteListener onSeekCompleteListener = null;

    public OnBufferingUpdateListener onBufferingUpdateListener = null;
    public OnInfoListener mInfoListener = null;
    public RectChangeListener onVideoSizeChangedListener = null;
    public CacheDownloadListener onCacheDownloadListener = null;

    /**
     * Settings cached by their setters before the null check. audioChannel is the exception: it
     * holds whatever the delegate's setAudioChannel returned, and stays -1 until that method runs
     * with a delegate present.
     */
    protected int volume = 0;
    protected int audioChannel = -1;
    protected int audioStreamType = Integer.MIN_VALUE;
    protected int audioRemoteSampleRate = 48000;

    /**
     * surface comes from setSurface and mSecondSurface from setSecondSurface, which keeps the
     * Surface but not the SurfaceHolder given with it.
     */
    protected Surface surface = null;
    protected Surface mSecondSurface = null;

    protected boolean isTinyAlsaOpen;
    protected boolean isClearWhenStop = true;


    /**
     * Written together by setDefaultBufferSize; 0 by 0 until then.
     */
    protected int bufWidth = 0;
    protected int bufHeight = 0;

    protected int videoDelayTime = 0;

    /**
     * Stored as a pair by setNIOAudioCallback and forwarded together.
     */
    protected boolean openNIOAudioCallback = false;
    protected NIOAudioCallback nioAudioCallback = null;

    protected float speed = 0;

    /**
     * The same list object passed to setFramesSurfaces, not a copy, so later edits by the caller
     * show through; clearFramesSurfaces sets it to null.
     */
    protected List<SurfaceFrameInfo> mSurfaces = null;

    public void changeBGVideo(String mp4Path){
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "changeBGVideo:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.changeBGVideo(mp4Path);
        }
    }

    /**
     * Clears the local list before checking the delegate, so it is dropped even when none exists;
     * the delegate is then asked to clear its own.
     */
    public void clearFramesSurfaces(){
        Logger.debug(getName(), "clearFramesSurfaces ithunderplayer");
        mSurfaces = null;
        if (this.iThunderPlayer == null) {
        } else {
            Logger.debug(getName(), "clearFramesSurfaces ithunderplayer---" + iThunderPlayer.getClass().getName());
            this.iThunderPlayer.clearFramesSurfaces();
        }
    }

    /**
     * With no delegate this reports ORIGINAL (0), not INIT (-1), even though audioChannel starts
     * at -1.
     */
    public int getAudioChannelStatus() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return AUDIOCHANNEL_STATUS_ORIGINAL;
        }
        return this.iThunderPlayer.getAudioChannelStatus();
    }

    /**
     * Reports 0 streams with no delegate, so callers see no selectable audio streams rather than
     * an error.
     */
    public int getAudioStreamCount() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return 0;
        }
        return this.iThunderPlayer.getAudioStreamCount();
    }

    /**
     * Unlike the other getters, returns 0 with no log when there is no delegate.
     */
    public long getCurrentPosition() {
        if (this.iThunderPlayer == null) {
            return 0;
        } else {
            return this.iThunderPlayer.getCurrentPosition();
        }
    }

    public long getDuration() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "getDuration:iThunderPlayer == null");
            return 0;
        }
        return this.iThunderPlayer.getDuration();
    }

    public MediaInfo getMediaInfo() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return null;
        }
        return this.iThunderPlayer.getMediaInfo();
    }

    /**
     * Frame-list support is not forwarded: this base version and addSurfaceFrame and
     * removeSurfaceFrame below only log a warning, and this one returns null, so a subclass that
     * supports frames overrides them.
     */
    public List<SurfaceFrameInfo> getSurfaceFrameList() {
        Logger.warn(getName(), "Do not support getSurfaceFrameList method");
        return null;
    }

    public boolean isLoopPlay() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "isLoopPlay:iThunderPlayer == null");
            return false;
        }
        return this.iThunderPlayer.isLoopPlay();
    }

    public boolean isPlaying() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "isPlaying:iThunderPlayer == null");
            return false;
        }
        return this.iThunderPlayer.isPlaying();
    }
    public void notifyRefreshSurface() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "notifyRefreshSurface:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.notifyRefreshSurface();
        }
    }

    public boolean pause() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "pause:iThunderPlayer == null");
            return false;
        }
        return this.iThunderPlayer.pause();
    }

    public void prepareAsync() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "prepareAsync:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.prepareAsync();
        }
    }

    public void addSurfaceFrame(SurfaceFrameInfo frameInfo){
        Logger.warn(getName(), "Do not support addSurfaceFrame method");
    }

    public void removeSurfaceFrame(SurfaceFrameInfo frameInfo){
        Logger.warn(getName(), "Do not support removeSurfaceFrame method");
    }

    /**
     * The delegate is reset first and mediaSource is cleared only after it returns; with no
     * delegate the method returns early and mediaSource keeps its value.
     */
    public void reset() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "reset:iThunderPlayer == null");
            return;
        }
        this.iThunderPlayer.reset();
        this.mediaSource = null;
    }

    public void resume() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "resume:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.resume();
        }
    }

    public void seek(long mm) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "seek:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.seek(mm);
        }
    }

    public boolean selectAudioStream(int streamIndex) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return false;
        } else {
            return this.iThunderPlayer.selectAudioStream(streamIndex);
        }
    }

    /**
     * Caches the delegate's return value, not the requested channel: asking for 1 while the
     * delegate returns 0 stores 0. With no delegate it returns -1 and leaves audioChannel
     * unchanged.
     */
    public int setAudioChannel(int newChannel) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "changeAudioTracks:iThunderPlayer == null");
            return -1;
        }

        this.audioChannel = this.iThunderPlayer.setAudioChannel(newChannel);
        return this.audioChannel;
    }

    /**
     * Unlike setAudioChannel, the mode is neither cached nor stored in audioChannel; returns false
     * with no delegate.
     */
    public boolean setAudioChannelMode(int newChannel) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return false;
        }

        return this.iThunderPlayer.setAudioChannelMode(newChannel);
    }

    /**
     * The rate replaces the 48000 default even with no delegate, and is forwarded when one exists.
     */
    public void setAudioRemoteSampleRate(int audioRemoteSampleRate) {
        this.audioRemoteSampleRate = audioRemoteSampleRate;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setTinyAlsaInfo:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setAudioRemoteSampleRate(audioRemoteSampleRate);
        }
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setAudioStreamType:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setAudioStreamType(audioStreamType);
        }
    }

    public void setClearWhenStop(boolean clearWhenStop) {
        this.isClearWhenStop = clearWhenStop;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setClearWhenStop:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setClearWhenStop(clearWhenStop);
        }
    }

    /**
     * The source is kept even without a delegate, and the same reference is passed on when one
     * exists.
     */
    public void setDataSource(media.MediaSource ds) {
        this.mediaSource = ds;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setDataSource:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setDataSource(ds);
        }
    }

    public void setDefaultBufferSize(int w, int h) {
        this.bufWidth = w;
        this.bufHeight = h;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setDefaultBufferSize:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setDefaultBufferSize(w, h);
        }
    }

    /**
     * Keeps the caller's list, then tells the delegate to clear its frames before handing it that
     * list, in that order; with no delegate only the reference is kept.
     */
    public void setFramesSurfaces(List<SurfaceFrameInfo> frames){
        Logger.debug(getName(), "setFramesSurfaces ithunderplayer");
        this.mSurfaces = frames;
        if (this.iThunderPlayer == null) {
        } else {
            Logger.debug(getName(), "setFramesSurfaces ithunderplayer---" + iThunderPlayer.getClass().getName());
            this.iThunderPlayer.clearFramesSurfaces();
            this.iThunderPlayer.setFramesSurfaces(mSurfaces);
        }
    }

    /**
     * Loop mode is not cached here, so with no delegate the setting is lost and isLoopPlay keeps
     * returning false.
     */
    public void setLoopPlay(boolean loopPlay) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setLoopPlay:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setLoopPlay(loopPlay);
        }
    }

    public void setNIOAudioCallback(boolean openNIOAudioCallback, NIOAudioCallback callback) {
        this.openNIOAudioCallback = openNIOAudioCallback;
        this.nioAudioCallback = callback;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setNIOAudioCallback:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setNIOAudioCallback(openNIOAudioCallback, callback);
        }
    }

    /**
     * Shared shape of the listener setters: store the field, return after a log if no delegate
     * exists, else log the hop as this name ----> delegate name and forward.
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "OnBufferingUpdateListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "OnBufferingUpdateListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
    }

    public void setOnCacheDownloadListener(CacheDownloadListener listener) {
        this.onCacheDownloadListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnCacheDownloadListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "setOnCacheDownloadListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnCacheDownloadListener(onCacheDownloadListener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnCompletionListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "setOnCompletionListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnCompletionListener(onCompletionListener);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "onErrorListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "onErrorListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnErrorListener(onErrorListener);
    }

    /**
     * Unlike the other listener setters, this one does not log the forwarding hop.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        this.mInfoListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnInfoListener:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setOnInfoListener(mInfoListener);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnPreparedListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "setOnPreparedListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnPreparedListener(listener);
    }

    public void setOnRunningListener(MediaReadyListener listener) {
        this.onRunningListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnRunningListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "setOnRunningListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnRunningListener(listener);
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.onSeekCompleteListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "onSeekCompleteListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "onSeekCompleteListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public void setOnStopListener(MediaStopListener listener) {
        this.onStopListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnStopListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "setOnStopListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnStopListener(listener);
    }

    public void setOnVideoSizeChangedListener(RectChangeListener listener) {
        this.onVideoSizeChangedListener = listener;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setOnVideoSizeChangedListener:iThunderPlayer == null");
            return;
        }
        Logger.debug(getName(), "OnVideoSizeChangedListener: " + getName() + "---->" + iThunderPlayer.getName());

        this.iThunderPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
    }

    /**
     * Only the Surface is cached; the SurfaceHolder reaches the delegate only if one is present at
     * call time.
     */
    public void setSecondSurface(Surface surface, SurfaceHolder surfaceHolder) {
        this.mSecondSurface = surface;
        Logger.debug(getName(), "setSecondSurface ithunderplayer");
        if (this.iThunderPlayer == null) {
        } else {
            this.iThunderPlayer.setSecondSurface(surface,surfaceHolder);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setSpeed:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setSpeed(speed);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setSurface:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setSurface(surface);
        }
    }

    public void setTinyAlsaOpen(boolean isTinyAlsaOpen) {
        this.isTinyAlsaOpen = isTinyAlsaOpen;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setTinyAlsaInfo:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setTinyAlsaOpen(isTinyAlsaOpen);
        }
    }

    /**
     * The tone type is not cached; the delegate's result is returned as is, and 0 when there is no
     * delegate.
     */
    public int setTone(int type) {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "iThunderPlayer == null");
            return 0;
        }

        return this.iThunderPlayer.setTone(type);
    }

    public void setVideoDelayTime(int delayTime) {
        this.videoDelayTime = delayTime;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setVideoDelayTime:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setVideoDelayTime(delayTime);
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "setVolume:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.setVolume(volume);
        }
    }

    /**
     * start and stop only forward; without a delegate they just log, and no listener such as
     * onErrorListener is called.
     */
    public void start() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "start:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.start();
        }
    }

    public void stop() {
        if (this.iThunderPlayer == null) {
            Logger.debug(getName(), "stop:iThunderPlayer == null");
        } else {
            this.iThunderPlayer.stop();
        }
    }


}
