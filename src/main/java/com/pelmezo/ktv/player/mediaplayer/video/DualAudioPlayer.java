/*
 * Combines a main KtvPlayer, a background KtvPlayer created at volume 0 and a CastPlayer wrapped
 * around the main player behind the PlayerCore interface. prepareAsync prepares the main and
 * background players together. When the main player reports that it plays audio, its own event
 * listeners are detached and events reach the client through the CastPlayer; otherwise the main
 * player reports directly. Under one lock, onPreparedPlayer notes which player finished preparing
 * first and calls castPlayer.release() when the other one finishes. Most getters and controls then
 * go to castPlayer or mediaPlayer depending on audioBgActive, and reset or stop rebinds the main
 * listeners for the next prepare.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import com.pelmezo.android.stb.util.interfaces.VideoWindow;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.CastPlayer;
import com.pelmezo.ktv.CompletionCallback;
import com.pelmezo.ktv.TvDisplayManager;
import com.pelmezo.ktv.ErrorCallback;
import com.pelmezo.ktv.CacheDownloadCallback;
import com.pelmezo.ktv.InfoCallback;
import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.PreparedCallback;
import com.pelmezo.ktv.RunningCallback;
import com.pelmezo.ktv.SeekCompleteCallback;
import com.pelmezo.ktv.StopCallback;
import com.pelmezo.ktv.SurfaceWindow;
import com.pelmezo.ktv.BufferingUpdateCallback;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;
import com.pelmezo.ktv.thunderjni.media.KTVNativeWindow;
import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 由主播放器、伴奏播放器和CastPlayer组合而成的播放器实现
 */
class DualAudioPlayer implements PlayerCore {
    static {
        // Reads each Rotation constant so the enum is initialized when this class is initialized;
        // the returned values are discarded.
        KtvPlayer.Rotation.rotation_0.getValue();
        KtvPlayer.Rotation.rotation_90.getValue();
        KtvPlayer.Rotation.rotation_180.getValue();
        KtvPlayer.Rotation.rotation_270.getValue();
    }
    /**
     * 第一次setTVWindow时创建的全屏窗口，全局只创建一次
     */
    private static SurfaceWindow sWindowHolder = null;
    /**
     * Client callbacks stored by the set*Callback methods; each stays null until set, and every
     * forwarding site checks for null first.
     */
    private PreparedCallback preparedListener = null;
    private ErrorCallback errorListener = null;
    private RunningCallback videoRunningListener = null;
    private StopCallback videoStoppedListener = null;
    private SeekCompleteCallback seekCompleteListener = null;
    private CompletionCallback completionListener = null;
    private InfoCallback infoListener = null;
    /**
     * Replaced by the constructor argument; start and setMute reapply it because setVolume only
     * reaches the player that is active at the time.
     */
    protected int volume = 90;
    // 主播放器实例
    protected KtvPlayer mediaPlayer = null;
    // 伴奏播放器实例
    private KtvPlayer audioBgPlayer = null;
    // 播放器ID
    private int playerId = -1;
    // 显示用的Surface
    private Surface surface;
    // 是否播放原唱
    private boolean playingAudio = false;
    // 伴奏播放激活状态
    private boolean audioBgActive = false;
    // 准备状态同步锁
    private Object lock = new Object();

        // 伴奏音频准备监听器
    private KtvPlayer.OnPreparedListener audioPreparedListener = new KtvPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(KtvPlayer mp) {
            // Gives the background player the main player's TV and VGA geometry before it is
            // counted as prepared.
            syncWindowsTo(mp);
            onPreparedPlayer(audioBgPlayer);
        }
    };
    // 用户自定义数据对象
    private Object userData = null;
    // 最先准备完成的播放器
    private KtvPlayer preparedPlayer = null;
    // 主播放器准备监听器
    private KtvPlayer.OnPreparedListener mainPreparedListener = new KtvPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(KtvPlayer mp) {
            // The main player's audio flag chooses the mode for this item: true routes playback
            // through castPlayer, false keeps the main player in charge.
            playingAudio = mp.isPlayAudio();
            if (playingAudio) {
                // 收到原唱准备完成，切换到castPlayer
                audioBgActive = true;
                // 解除主播放器的监听器
                mediaPlayer.setOnPreparedListener(null);
                // From here the client's prepared, error, running, stopped, seek and completion
                // events come through castPlayer; the info listener stays bound. reset and stop
                // rebind all of them.
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.setOnVideoRunningListener(null);
                mediaPlayer.setOnVideoStoppedListener(null);
                mediaPlayer.setOnSeekCompleteListener(null);
                mediaPlayer.setOnCompletionListener(null);
                registerCastListeners();
                // Hands the main player to castPlayer again on each prepare, after the cast
                // listeners are in place.
                castPlayer.setMediaPlayer(mediaPlayer);
                // The client is not told here; its prepared callback is invoked by the cast
                // prepared listener.
                onPreparedPlayer(mediaPlayer);
            } else {
                // Video mode binds the decoder for this player id and refreshes the VGA window
                // before telling the client, without going through onPreparedPlayer.
                Logger.debug("HiPlayer", "setVideoDecoderID ret " + mediaPlayer.setVideoDecoderIDUsed(
                        playerId));
                mediaPlayer.updateVGAWindow();
                audioBgActive = false;
                if (preparedListener != null) {
                    // Assumes getContext returns the DualAudioPlayer passed as the third KtvPlayer
                    // constructor argument; the other forwarding listeners make the same cast.
                    preparedListener.onPrepared((DualAudioPlayer) mp.getContext());
                }
            }
        }
    };
    // 主播放器错误监听器，转发错误事件
    private KtvPlayer.OnErrorListener mainErrorListener = new KtvPlayer.OnErrorListener() {
        @Override
        public boolean onError(KtvPlayer mp, int what, int extra) {
            if (errorListener != null) {
                return errorListener.onError((DualAudioPlayer) mp.getContext(), what, extra);
            }
            // With no client listener the error is reported as not handled.
            return false;
        }
    };
    // 主播放器信息监听器，转发播放信息
    private KtvPlayer.OnInfoListener mainInfoListener = new KtvPlayer.OnInfoListener() {
        @Override
        public void onInfo(KtvPlayer mp, int what, int extra, String message) {
            if (infoListener != null) {
                infoListener.onInfo((DualAudioPlayer) mp.getContext(), what, extra, message);
            }
        }
    };
    // 主播放器视频运行监听器，处理Surface显示
    private KtvPlayer.OnVideoRunningListener mainVideoRunningListener = new KtvPlayer.OnVideoRunningListener() {
        @Override
        public void onVideoRunning(KtvPlayer mp) {
            // Shows the surface stored by setSurface again each time video starts running; nothing
            // is shown while it is null.
            if (surface != null) {
                KTVNativeWindow.getInstance().show(playerId, surface);
            }

            if (videoRunningListener != null) {
                videoRunningListener.onRunning((DualAudioPlayer) mp.getContext());
            }
        }
    };
    // 主播放器视频停止监听器，处理Surface清理
    private KtvPlayer.OnVideoStoppedListener mainVideoStoppedListener = new KtvPlayer.OnVideoStoppedListener() {
        @Override
        public void onVideoStopped(KtvPlayer mp) {
            if (videoStoppedListener != null) {
                // The native window is cleared only when setClearWhenStop(true) was called and a
                // stop callback is registered.
                if (clearWhenStop) {
                    KTVNativeWindow.getInstance().clear(playerId);
                }
                videoStoppedListener.onStop((DualAudioPlayer) mp.getContext());
            }
        }
    };
    // 主播放器Seek完成监听器，转发Seek完成事件
    private KtvPlayer.OnSeekCompleteListener mainSeekCompleteListener = new KtvPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(KtvPlayer mp) {
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete((DualAudioPlayer) mp.getContext());
            }
        }
    };
    // 主播放器播放完成监听器，转发播放完成事件
    private KtvPlayer.OnCompletionListener mainCompletionListener = new KtvPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(KtvPlayer mp) {
            if (completionListener != null) {
                completionListener.onCompletion((DualAudioPlayer) mp.getContext());
            }
        }
    };
    /**
     * Last tone requested by setToneValue; start reapplies it to the main player in video mode.
     */
    private int toneValue = 0;
    /**
     * Set through setClearWhenStop and read when the main player's video stops.
     */
    private boolean clearWhenStop = false;
    // Cast播放器
    protected CastPlayer castPlayer;

    /**
     * Field initializers, including the listener objects, run before this body, so they exist when
     * the players are created and bound.
     */
    public DualAudioPlayer(int volume, int playerId, Object userData) {
        this.volume = volume;
        this.playerId = playerId;
        this.userData = userData;
        // Passing this as the context is what lets the listeners cast getContext back to
        // DualAudioPlayer.
        mediaPlayer = new KtvPlayer(volume, playerId, this);
        // playerId must already be set here, because createAudioBgPlayer reads it.
        audioBgPlayer = createAudioBgPlayer();
        // castPlayer wraps the main player from the start, but its listeners are registered only
        // once the main player prepares in audio mode.
        castPlayer = new CastPlayer(mediaPlayer);
        // Binds the main listeners so the first prepare can decide the mode.
        bindMainListeners();
    }

    /**
     * Adds fresh cast listeners on each audio-mode prepare, and every one reports this
     * DualAudioPlayer to the client.
     */
    private void registerCastListeners() {
        castPlayer.setOnPreparedListener(new CastPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(CastPlayer cp) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(DualAudioPlayer.this);
                }
            }
        });

        castPlayer.setOnVideoRunningListener(new CastPlayer.OnVideoRunningListener() {
            @Override
            public void onVideoRunning(CastPlayer cp) {
                if (videoRunningListener != null) {
                    videoRunningListener.onRunning(DualAudioPlayer.this);
                }
            }
        });

        castPlayer.setOnVideoStoppedListener(new CastPlayer.OnVideoStoppedListener() {
            @Override
            public void onVideoStopped(CastPlayer cp) {
                if (videoStoppedListener != null) {
                    videoStoppedListener.onStop(DualAudioPlayer.this);
                }
            }
        });

        castPlayer.setOnCompletionListener(new CastPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(CastPlayer cp) {
                // Completion stops the looping background player before the client is told, so it
                // does not keep playing.
                audioBgPlayer.stop();
                if (completionListener != null) {
                    completionListener.onCompletion(DualAudioPlayer.this);
                }
            }
        });

        castPlayer.setOnErrorListener(new CastPlayer.OnErrorListener() {
            @Override
            public boolean onError(CastPlayer cp, int what, int extra) {
                audioBgPlayer.stop();
                if (errorListener != null) {
                    errorListener.onError(DualAudioPlayer.this, what, extra);
                }

                // Returns false even when the client's error listener handles the error.
                return false;
            }
        });
    }

    private void bindMainListeners() {
        // Called by the constructor, reset and stop; the prepared listener set here decides
        // between audio and video mode.
        mediaPlayer.setOnPreparedListener(mainPreparedListener);
        mediaPlayer.setOnErrorListener(mainErrorListener);
        mediaPlayer.setOnVideoRunningListener(mainVideoRunningListener);
        mediaPlayer.setOnVideoStoppedListener(mainVideoStoppedListener);
        mediaPlayer.setOnSeekCompleteListener(mainSeekCompleteListener);
        mediaPlayer.setOnCompletionListener(mainCompletionListener);
        mediaPlayer.setOnInfoListener(mainInfoListener);
    }

    private void clearPreparedPlayer() {
        // Runs under the lock shared with onPreparedPlayer and changeBGVideo, so the
        // first-prepared record and the background prepared listener change together.
        synchronized (lock) {
            preparedPlayer = null;

            // 恢复伴奏的OnPreparedListener
            audioBgPlayer.setOnPreparedListener(audioPreparedListener);
        }
    }

    /**
     * The static helpers below pass straight to KtvPlayer's static calls and return their results
     * unchanged.
     */
    public static int startCast() {
        return KtvPlayer.startScreenCast();
    }

    public static int startTvToVgaCast() {
        return KtvPlayer.startScreenCastTVToVga();
    }

    static int stopCast() {
        return KtvPlayer.stopScreenCast();
    }

    public static int stopTvToVgaCast() {
        return KtvPlayer.stopScreenCastTVToVga();
    }

    public static long getTotalTime(int playerid) {
        return KtvPlayer.getTotalTime(playerid);
    }

    public static long getBitrate(String uri) {
        return KtvPlayer.getBitrate(uri);
    }

    private void onPreparedPlayer(KtvPlayer player) {
        synchronized (lock) {
            // Example: if the background player prepares first it is stored here; when the main
            // player later prepares in audio mode, the else branch calls castPlayer.release().
            if (preparedPlayer == null) {
                // 记录先准备完成的一方
                preparedPlayer = player;
            } else if (preparedPlayer == player) {
                // A second report from the recorded player only logs and leaves the state
                // unchanged.
                Logger.error("onPreparedPlayer == player:" + preparedPlayer + ", mediaPlayer:" + mediaPlayer
                        + ", audioBgPlayer:" + audioBgPlayer);
            } else {
                castPlayer.release();
            }
        }
    }

    public static int setHdmiMuted(int muted) {
        return KtvPlayer.setHDMIMuted(muted);
    }

    private void syncWindowsTo(KtvPlayer mp) {
        // Only the geometry of mediaPlayer's windows is copied; visibility, z-order and rotation
        // come along with it.
        VideoWindow tv = mediaPlayer.getTVWindow();
        VideoWindow vga = mediaPlayer.getVGAWindow();
        mp.setTVWindow(tv.x, tv.y, tv.w, tv.h, tv.visable, tv.zOrder, tv.rotation);
        mp.setVGAWindow(vga.x, vga.y, vga.w, vga.h, vga.visable, vga.zOrder, vga.rotation);
        // The decoder id and VGA refresh always go to audioBgPlayer, whatever player was passed
        // in; every call in this class passes the background player.
        Logger.debug("audioBgPlayer setVideoDecoderID ret " + audioBgPlayer.setVideoDecoderIDUsed(playerId));
        audioBgPlayer.updateVGAWindow();
    }

    private KtvPlayer createAudioBgPlayer() {
        // Volume 0 keeps the background player silent; its audio is not used.
        KtvPlayer player = new KtvPlayer(0, playerId, this);

        player.setOnPreparedListener(audioPreparedListener);
        player.setOnCompletionListener(new KtvPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(KtvPlayer mp) {
                // When the background finishes it prepares again, and the prepared listener that
                // is active at that moment decides what happens next.
                mp.prepareAsync();
            }
        });
        player.setOnErrorListener(new KtvPlayer.OnErrorListener() {
            @Override
            public boolean onError(KtvPlayer mp, int what, int extra) {
                mp.stop();
                // Error code 1 still counts as the background side being prepared, so the main
                // player can proceed; other codes are passed on as not handled.
                if (what == 1) {
                    onPreparedPlayer(audioBgPlayer);
                    return true;
                } else {
                    return false;
                }
            }
        });

        player.setOnVideoRunningListener(new KtvPlayer.OnVideoRunningListener() {
            @Override
            public void onVideoRunning(KtvPlayer mp) {
                if (surface != null) {KTVNativeWindow.getInstance().show(playerId, surface);}
            }
        });

        return player;
    }

    /**
     * Returns the stored volume, not the volume a player currently reports.
     */
    public int getVolume() {
        return volume;
    }
    protected boolean isAudioBgActive() {
        return audioBgActive;
    }

    @Override
    public void setSeekCompleteCallback(SeekCompleteCallback listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void addSurfaceFrame(SurfaceFrameInfo surfaceInfo) {}

    @Override
    public void changeBGVideo(String bgFile) {
        // Only valid in audio mode; in video mode the background player shows nothing.
        if (!playingAudio) {
            // 未播放原唱，不需要切换
            return;
        }

        synchronized (lock) {
            // Without a first-prepared record the requested file is ignored, not queued.
            if (preparedPlayer == null) {
                // 尚无播放器准备完成，丢弃此背景视频
                return;
            }

            // Reset comes before the listener swap and the new data source so the old background
            // stops and the new one starts from scratch.
            audioBgPlayer.reset();
            // This listener starts playback directly and skips onPreparedPlayer;
            // clearPreparedPlayer puts back the normal listener.
            audioBgPlayer.setOnPreparedListener(new KtvPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(KtvPlayer mp) {
                    syncWindowsTo(mp);
                    mp.start();
                }
            });
            audioBgPlayer.setDataSource(bgFile);
            audioBgPlayer.prepareAsync();
        }
    }

    @Override
    public Object getOwner() {
        return userData;
    }

    @Override
    public void setScale(int key, int index, float value) {}

    @Override
    public void setErrorCallback(ErrorCallback listener) {
        errorListener = listener;
    }

    @Override
    public void setBufferingUpdateCallback(BufferingUpdateCallback listener) {}

    @Override
    public void setAudioEnabled(boolean enable) {}

    @Override
    public void setPreparedCallback(PreparedCallback listener) {
        preparedListener = listener;
    }

    @Override
    public byte[] getAudioLyrics() {
        // Lyrics are available only in audio mode; video mode returns null.
        if (isAudioBgActive()) {
            return castPlayer.getLyrics();
        } else {
            return null;
        }
    }

    @Override
    public int getAudioStreamCount() {
        // Audio mode counts castPlayer's audio streams, and video mode asks the main player.
        if (audioBgActive) {
            return castPlayer.getAudioStreams().size();
        } else {
            return mediaPlayer.getAudioStreamCount();
        }
    }

    @Override
    public long getCurPosition() {
        if (isAudioBgActive()) {
            return castPlayer.getCurPosition();
        } else {
            return mediaPlayer.getCurPosition();
        }
    }

    @Override
    public long getDuration() {
        if (isAudioBgActive()) {
            // 伴奏激活时不提供总时长
            return 0;
        } else {
            return mediaPlayer.getDuration();
        }
    }

    @Override
    public boolean getIsLoop() {
        // The loop flag is always read from the main player, in both modes.
        return mediaPlayer.getIsLoop();
    }

    @Override
    public String getLyricString() {
        if (isAudioBgActive()) {
            return castPlayer.getLyricString();
        } else {
            return null;
        }
    }

    @Override
    public int getPlayerID() {
        // Returns -1 when there is no main player; otherwise the id comes from the player, not
        // from the playerId field.
        if (mediaPlayer == null) {return -1;}
        return mediaPlayer.getPlayerID();
    }

    @Override
    public String getPlayingSongServerIp() {
        if (mediaPlayer != null) {
            Logger.debug("HiPlayer", " onPlayerVideoPrepared " + mediaPlayer.getPlayingSongServerIp());
            return mediaPlayer.getPlayingSongServerIp();
        } else {
            return null;
        }
    }

    @Override
    public List<SurfaceFrameInfo> getSurfaceFrameList() {
        return null;
    }

    @Override
    public void setCompletionCallback(CompletionCallback listener) {
        completionListener = listener;
    }

    @Override
    public void hideDreamLand() {}

    @Override
    public void setInfoCallback(InfoCallback listener) {
        infoListener = listener;
    }

    @Override
    public boolean isMute() {
        return mediaPlayer.isMute();
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public boolean isVideoRunning() {
        if (isAudioBgActive()) {
            return castPlayer.isVideoRunning();
        } else {
            return mediaPlayer.isVideoRunning();
        }
    }

    @Override
    public void setAudioMode(boolean enable, int mode) {}

    @Override
    public void setCacheDownloadCallback(CacheDownloadCallback listener) {}

    @Override
    public void setRunningCallback(RunningCallback listener) {
        videoRunningListener = listener;
    }

    @Override
    public void notifyRefreshSurface() {
        Logger.warn("Do not support notifyRefreshSurface");
    }

    @Override
    public boolean pause() {
        // The native window is notified before either branch runs, so it is paused in both modes.
        KTVNativeWindow.getInstance().onPause(playerId);
        if (isAudioBgActive()) {
            audioBgPlayer.pause();
            // In audio mode the background is paused as well, but only castPlayer's result is
            // returned.
            return castPlayer.pause();
        } else {
            return mediaPlayer.pause();
        }
    }

    @Override
    public void prepareAsync() {
        // Both players prepare at the same time; in audio mode the one that reports second
        // triggers castPlayer.release() through onPreparedPlayer.
        mediaPlayer.prepareAsync();
        audioBgPlayer.prepareAsync();
    }

    @Override
    public void removeFrameSurfaces() {}

    @Override
    public void removeSurfaceFrame(SurfaceFrameInfo surfaceInfo) {}

    @Override
    public void reset() {
        // All three players are reset before the first-prepared record is cleared.
        mediaPlayer.reset();
        castPlayer.reset();
        audioBgPlayer.reset();
        clearPreparedPlayer();
        // 播放原唱时，主播放器的监听器被解除，需要自己绑定监听器。否则无法接收后续的OnPrepared消息
        bindMainListeners();

        // Clearing both flags lets the next prepare decide the mode afresh; stop leaves them
        // unchanged.
        audioBgActive = false;
        playingAudio = false;
    }

    @Override
    public void resume() {
        // Resume mirrors pause: in audio mode both the background and the cast player resume, and
        // the native window is notified last.
        if (isAudioBgActive()) {
            audioBgPlayer.resume();
            castPlayer.resume();
        } else {
            mediaPlayer.resume();
        }
        KTVNativeWindow.getInstance().onResume(playerId);
    }

    @Override
    public void seek(float rel) {
        // In audio mode seek requests are ignored.
        if (!isAudioBgActive()) {mediaPlayer.seek(rel);}
    }

    @Override
    public boolean selectAudioStream(int stream) {
        // Clamps the 1-based choice to 1..2, then makes it 0-based: 5 becomes 2 and then 1, 0
        // becomes 1 and then 0, 2 becomes 1.
        if (stream > 2) {
            stream = 2; // 降级处理：超限选择最大通道
        }
        if (stream < 1) {
            stream = 1;
        }

        stream -= 1;

        if (audioBgActive) {
            return castPlayer.selectAudioStream(stream);
        } else {
            return mediaPlayer.selectAudioStream(stream);
        }
    }

    @Override
    public boolean setAudioChannelMode(int mode) {
        if (audioBgActive) {
            // 伴奏激活时固定选择第0路音轨
            return castPlayer.selectAudioStream(0);
        } else {
            return mediaPlayer.setAudioChannelMode(mode);
        }
    }

    @Override
    public void setAudioRemoteSampleRate(int sampleRate) {
        Logger.warn("Do not support setAudioRemoteSampleRate");
    }

    @Override
    public void setAudioStreamType(int type) {
        Logger.debug("HiPlayer","Do not support setAudioStreamType!");
    }

    @Override
    public void setClearWhenStop(boolean clearWhenStop) {
        this.clearWhenStop = clearWhenStop;
    }

    @Override
    public void setDataSource(String path) {
        mediaPlayer.setDataSource(path);
    }

    /**
     * 设置歌曲路径
     * @param url
     */
    @Override
    public void setDataSourceUrl(String url) {
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {}

    @Override
    public boolean setIsLoop(boolean isLoop) {
        return mediaPlayer.setIsLoop(isLoop);
    }

    @Override
    public boolean setMute(boolean isMute) {
        // Unmuting first reapplies the stored volume to the active player.
        if (!isMute) {setVolume(getVolume());}
        // Both players receive the mute flag; only the active player's result is returned.
        if (isAudioBgActive()) {
            mediaPlayer.setMute(isMute);
            return castPlayer.setMute(isMute);
        } else {
            castPlayer.setMute(isMute);
            return mediaPlayer.setMute(isMute);
        }
    }

    @Override
    public void setNIOAudioCallback(boolean dump, NIOAudioCallback cb) {
        Logger.warn("Do not support setNIOAudioCallback");
    }

    @Override
    public void setSpeed(float speed) {
        Logger.warn("Do not support setSpeed");
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        // The surface is also kept so the video-running listeners can show it again later.
        KTVNativeWindow.getInstance().show(playerId, surface);
    }

    @Override
    public void setTVWindow(int x, int y, int w, int h, boolean visable, int zOrder, int rotation) {
        // On API level 21 and above, the first call by any instance creates a single shared
        // full-screen window, and no later call replaces it.
        if (Build.VERSION.SDK_INT >= 21) {
            if (sWindowHolder == null) {
                // 第一次设置时创建
                sWindowHolder = TvDisplayManager.getInstance().createWindow(0, 0, -1, -1);
            }
        }

        // The background player's TV window follows only in audio mode; in video mode it gets the
        // geometry later from syncWindowsTo when it prepares.
        if (isAudioBgActive()) {
            audioBgPlayer.setTVWindow(x, y, w, h, visable, zOrder, rotation);
        }
        mediaPlayer.setTVWindow(x, y, w, h, visable, zOrder, rotation);
    }

    @Override
    public void setTinyAlsaOpen(boolean isOpen) {
        Logger.warn("Do not support setTinyAlsaOpen");
    }

    /**
     * 设置音调
     */
    @Override
    public int setToneValue(int toneValue) {
        // In audio mode the tone is only stored; the returned value is always the argument, even
        // when no player applied it.
        if (!isAudioBgActive()) {mediaPlayer.setToneValue(toneValue);}
        this.toneValue = toneValue;
        return toneValue;
    }

    @Override
    public void setVGAWindow(int x, int y, int w, int h, boolean visable, int zOrder, int rotation) {
        if (isAudioBgActive()) {
            audioBgPlayer.setVGAWindow(x, y, w, h, visable, zOrder, rotation);
        }
        mediaPlayer.setVGAWindow(x, y, w, h, visable, zOrder, rotation);
    }

    @Override
    public void setVideoDelayTime(int milli) {
        Logger.warn("Do not support setVideoDelayTime");
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        // Volume goes only to the active path, and the background player is never given it.
        if (isAudioBgActive()) {
            castPlayer.setVolume(volume);
        } else {
            mediaPlayer.setVolume(volume);
        }
    }

    @Override
    public void showDreamLand(String mirageFile) {}

    @Override
    public void showFrameSurfaces(List<SurfaceFrameInfo> surfaceInfo) {}

    @Override
    public void start() {
        // In audio mode the background player is set to loop and started with castPlayer, then the
        // stored volume and mute state, read from the main player, are applied to castPlayer.
        if (isAudioBgActive()) {
            castPlayer.start();
            audioBgPlayer.setIsLoop(true);
            audioBgPlayer.start();

            castPlayer.setVolume(getVolume());
            castPlayer.setMute(isMute());
        } else {
            // In video mode the stored volume, the main player's mute state and the stored tone
            // are reapplied around starting the main player.
            setVolume(getVolume());
            mediaPlayer.start();
            mediaPlayer.setMute(isMute());
            mediaPlayer.setToneValue(toneValue);
        }
    }

    @Override
    public void stop() {
        // Both players are stopped in both modes; castPlayer is stopped only in audio mode.
        audioBgPlayer.stop();

        mediaPlayer.stop();

        if (isAudioBgActive()) {
            castPlayer.stop();
        }

        KTVNativeWindow.getInstance().onResume(playerId);
        // Clearing the record and rebinding the main listeners lets the next prepareAsync choose
        // the mode again, as reset does.
        clearPreparedPlayer();
        bindMainListeners();
    }

    @Override
    public boolean canChangeAudioChannel() {
        // A channel change is allowed in video mode, without a castPlayer, or while castPlayer is
        // playing.
        return !isAudioPlayer() || castPlayer == null || castPlayer.isPlaying();
    }

    @Override
    public void setStopCallback(StopCallback listener) {
        videoStoppedListener = listener;
    }

    @Override
    public boolean isAudioPlayer() {
        return mediaPlayer.isPlayAudio();
    }

    @Override
    public void setDataSource(String path, String bgMusic) {
        mediaPlayer.setDataSource(path);
        // An empty or null background path leaves the background player's data source unchanged.
        if (!TextUtils.isEmpty(bgMusic)) {
            audioBgPlayer.setDataSource(bgMusic);
        }
    }

    @Override
    public void setDataSource(ArrayList<String> pathList) {
        mediaPlayer.setDataSource(pathList, null);
    }

    @Override
    public void setDataSource(ArrayList<String> pathList, ArrayList<String> bgMusicList,  int[] keySec) {
        mediaPlayer.setDataSource(pathList, keySec);
        // The background list is set only when it is not empty, and it then loops with the same
        // key seconds as the main list.
        if (bgMusicList.size() > 0) {
            audioBgPlayer.setDataSource(bgMusicList, keySec);
            audioBgPlayer.setIsLoop(true);
        }
    }

    @Override
    public void setDataSource(int localfd, String path) {
        mediaPlayer.setDataSource(localfd, path);
    }

    @Override
    public void setDataSource(String path, DownloadBean downloadBean) {
        // Only logs an error; neither player gets a data source.
        Logger.error("Method is not support");
    }
}
