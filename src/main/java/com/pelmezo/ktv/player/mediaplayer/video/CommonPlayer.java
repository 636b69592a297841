/*
 * Adapts a ThunderMediaPlayer to the PlayerCore interface and gives each instance an id from a
 * counter shared by the whole process. Data-source calls build a MediaSource and pass it to the
 * inner player. Each callback setter stores the caller's callback and registers a wrapper that
 * forwards events with this adapter as the source, not the inner player. Video output depends on a
 * static TvDisplayManager shared by all instances. When TV display is enabled and a TV window
 * exists, the window's surface is primary and the app's surface is second, and this choice is
 * reapplied on prepare and when the window's surface is created. Volume, mute and a locked volume
 * are tracked here so that unmuting can restore a level.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.CacheDownloadCallback;
import com.pelmezo.ktv.CompletionCallback;
import com.pelmezo.ktv.TvDisplayManager;
import com.pelmezo.ktv.ErrorCallback;
import com.pelmezo.ktv.BufferingUpdateCallback;
import com.pelmezo.ktv.InfoCallback;
import com.pelmezo.ktv.EngineConfig;
import com.pelmezo.ktv.MediaReadyListener;
import com.pelmezo.ktv.MediaStopListener;
import com.pelmezo.ktv.OnBufferingUpdateListener;
import com.pelmezo.ktv.OnCompletionListener;
import com.pelmezo.ktv.OnErrorListener;
import com.pelmezo.ktv.OnInfoListener;
import com.pelmezo.ktv.OnPreparedListener;
import com.pelmezo.ktv.OnSeekCompleteListener;
import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.PreparedCallback;
import com.pelmezo.ktv.RunningCallback;
import com.pelmezo.ktv.SeekCompleteCallback;
import com.pelmezo.ktv.StopCallback;
import com.pelmezo.ktv.SurfaceWindow;
import com.pelmezo.ktv.CacheDownloadListener;
import com.pelmezo.ktv.AbstractThunderPlayer;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;
import media.DataSourceBuilder;
import media.MediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class CommonPlayer implements PlayerCore {
  /**
   * Unique per instance within the process; the first player gets 0.
   */
  private int playerId;
  private ThunderMediaPlayer player;
  /**
   * Set from the result of player.pause() and cleared by reset, resume and stop; start does not
   * change it.
   */
  private boolean paused = false;
  /**
   * Set by setAudioMode together with volumeLocked, and read only by setMute.
   */
  private int lockedVolume = 0;
  /**
   * The app's surface is kept so that applySurfaceToPlayer can attach it again, either as the only
   * surface or as the second surface.
   */
  private Surface surface = null;
  /**
   * The last requested volume; it is restored on unmute even if setVolume was called while muted.
   */
  private int volume = 0;
  private boolean mute;
  private boolean volumeLocked;

  /**
   * getAndIncrement keeps ids distinct even when players are constructed concurrently.
   */
  private static AtomicInteger nextPlayerId = new AtomicInteger(0);
  /**
   * Static, so one manager governs surface routing for every player; null means plain
   * single-surface output.
   */
  private static TvDisplayManager sTvDisplayManager = null;
  /**
   * Created lazily by the first setTVWindow call and reused afterwards.
   */
  private SurfaceWindow tvWindow = null;

  /**
   * The wrappers registered below read these fields when an event fires, so setting a new non-null
   * callback redirects the existing wrapper.
   */
  private PreparedCallback preparedListener;
  private ErrorCallback errorListener;
  private RunningCallback runningListener;
  private StopCallback stopListener;
  private SeekCompleteCallback seekCompleteListener;
  private CompletionCallback completionListener;
  private BufferingUpdateCallback bufferingListener;
  private InfoCallback infoListener;
  private CacheDownloadCallback cacheDownloadListener;

  private Object tag;

  public CommonPlayer(boolean autoCache, boolean isHDMI, Object tag) {
    playerId = nextPlayerId.getAndIncrement();
    // A static EngineConfig call that is not tied to this player, made before the inner player is
    // constructed.
    EngineConfig.setAutoCache(autoCache);
    player = new ThunderMediaPlayer(playerId, isHDMI);
    this.tag = tag;
  }

  // 设置所有播放器共用的电视显示管理器
  public static void setDisplayManager(TvDisplayManager displayManager) {
    sTvDisplayManager = displayManager;
  }

  // 电视显示开启且有电视窗口时，以窗口surface为主surface，原surface作为第二surface
  private void applySurfaceToPlayer() {
    // Four outcomes. With no manager, the app surface is set and a debug line is logged. With TV
    // display enabled and a window, the window is primary and the app surface is second. With TV
    // display enabled but no window, or disabled, the app surface alone is set. If there is no app
    // surface and no window, nothing is set.
    if (sTvDisplayManager!= null) {
      if (sTvDisplayManager.tvDisplayEnabled && tvWindow != null) {
        player.setSurface(tvWindow.getSurface());
        if (surface != null) {
          player.setSecondSurface(surface, null);
        }
      } else if (surface != null) {
        player.setSurface(surface);
      }
    } else {
      if (surface != null) {
        player.setSurface(surface);
      }
      Logger.debug("CommonPlayer","tvDisplayManager is null");
    }
  }

  @Override
  public void changeBGVideo(String url) {
    player.changeBGVideo(url);
  }

  @Override
  public boolean canChangeAudioChannel() {
    return true;
  }

  @Override
  public Object getOwner() {
    return this.tag;
  }

  @Override
  public void reset() {
    player.reset();
    this.paused = false;
  }

  @Override
  public boolean setIsLoop(boolean isLoop) {
    // Returns the argument rather than a value read back; getIsLoop below returns false whatever
    // was set.
    player.setLoopPlay(isLoop);
    return isLoop;
  }

  @Override
  public boolean getIsLoop() {
    return false;
  }

  @Override
  public void setDataSourceUrl(String mediaUrl) {
    // Wraps the URL directly with a fixed type argument of 4 instead of going through
    // DataSourceBuilder.
    MediaSource mediaSource = new MediaSource(mediaUrl, 4);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(String url) {
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromUrl(url);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(String servers, String infoHash) {
    // A null or empty server aborts with a log and leaves the player's previous data source in
    // place; an empty infoHash yields an empty hash list, not a list holding "".
    if (TextUtils.isEmpty(servers)) {
      Logger.error("url is null");
      return;
    }
    ArrayList<String> downloadUrlList = new ArrayList<>();
    downloadUrlList.add(servers);
    ArrayList<String> infoHashList = new ArrayList<>();
    if (!TextUtils.isEmpty(infoHash)) {
      infoHashList.add(infoHash);
    }
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromUrlsAndHashes(downloadUrlList, infoHashList);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(ArrayList<String> downloadUrls) {
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromUrls(downloadUrls);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(ArrayList<String> downloadUrlList, ArrayList<String> infoHashList, int[] parasArray) {
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromUrlsAndHashes(downloadUrlList, infoHashList);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(int infoType, String source) {
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromInfo(infoType, source);
    player.setDataSource(mediaSource);
  }

  @Override
  public void setDataSource(String infoHash, DownloadBean downloadBean) {
    DataSourceBuilder mDataSourceBuilder = new DataSourceBuilder();
    MediaSource mediaSource = mDataSourceBuilder.buildFromDownloadBean(infoHash, downloadBean);
    player.setDataSource(mediaSource);
  }

  @Override
  public void prepareAsync() {
    player.prepareAsync();
  }

  @Override
  public void setSeekCompleteCallback(SeekCompleteCallback listener) {
    this.seekCompleteListener = listener;
    if (listener != null) {
      player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(AbstractThunderPlayer mp) {
          // Passes this adapter, not the inner player, so callers only ever see PlayerCore
          // objects.
          seekCompleteListener.onSeekComplete(CommonPlayer.this);
        }
      });
    } else {
      player.setOnSeekCompleteListener(null);
    }
  }

  @Override
  public void setPreparedCallback(PreparedCallback listener) {
    Logger.debug("CommonPlayer","onPreparedListener");
    this.preparedListener = listener;
    if (listener != null) {
      player.setOnPreparedListener(new OnPreparedListener() {
        @Override
        public void onPrepared(AbstractThunderPlayer mp) {
          // The surface is applied before the caller's onPrepared runs, so it is attached by the
          // time that callback starts playback.
          applySurfaceToPlayer();
          preparedListener.onPrepared(CommonPlayer.this);
        }
      });
    } else {
      player.setOnPreparedListener(null);
    }
  }

  @Override
  public void setCompletionCallback(CompletionCallback listener) {
    Logger.debug("CommonPlayer","onCompletionListener");
    this.completionListener = listener;
    if (listener != null) {
      player.setOnCompletionListener(new OnCompletionListener() {
        @Override
        public void onCompletion(AbstractThunderPlayer mp) {
          completionListener.onCompletion(CommonPlayer.this);
        }
      });
    } else {
      player.setOnCompletionListener(null);
    }
  }

  @Override
  public void setInfoCallback(InfoCallback listener) {
    this.infoListener = listener;
    if (listener != null) {
      player.setOnInfoListener(new OnInfoListener() {
        @Override
        public void onInfo(AbstractThunderPlayer mp, int what, int extra, String message) {
          infoListener.onInfo(CommonPlayer.this, what, extra, message);
        }
      });
    } else {
      player.setOnInfoListener(null);
    }
  }

  @Override
  public void setErrorCallback(ErrorCallback listener) {
    Logger.debug("CommonPlayer","onErrorListener");
    this.errorListener = listener;
    if (listener != null) {
      player.setOnErrorListener(new OnErrorListener() {
        @Override
        public boolean onError(AbstractThunderPlayer mp, int what, int extra) {
          errorListener.onError(CommonPlayer.this,what, extra);
          // Returns false to the inner player whatever errorListener does.
          return false;
        }
      });
    } else {
      player.setOnErrorListener(null);
    }
  }

  @Override
  public void setBufferingUpdateCallback(BufferingUpdateCallback listener) {
    this.bufferingListener = listener;
    if (listener != null) {
      player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(AbstractThunderPlayer mp, int percent) {
          bufferingListener.onBufferingUpdate(CommonPlayer.this, percent);
        }
      });
    } else {
      player.setOnBufferingUpdateListener(null);
    }
  }

  @Override
  public void setStopCallback(StopCallback listener) {
    this.stopListener = listener;
    if (listener != null) {
      player.setOnStopListener(new MediaStopListener() {
        @Override
        public void onStop(AbstractThunderPlayer mp) {
          stopListener.onStop(CommonPlayer.this);
        }
      });
    } else {
      player.setOnStopListener(null);
    }
  }

  @Override
  public void setCacheDownloadCallback(CacheDownloadCallback listener) {
    this.cacheDownloadListener = listener;
    if (listener != null) {
      player.setOnCacheDownloadListener(new CacheDownloadListener() {
        @Override
        public void onCacheDownloadProgress(String infoHash, int progress) {
          // Cache events carry the infoHash instead of a player reference.
          cacheDownloadListener.onCacheDownloadProgress(infoHash, progress);
        }

        @Override
        public void onCacheFileDownloaded(String infoHash, String filePath, int index) {
          cacheDownloadListener.onCacheFileDownloaded(infoHash, filePath, index);
        }
      });
    } else {
      player.setOnCacheDownloadListener(null);
    }
  }

  @Override
  public void setRunningCallback(RunningCallback listener) {
    this.runningListener = listener;
    if (listener != null) {
      player.setOnRunningListener(new MediaReadyListener() {
        @Override
        public void onMediaReady(AbstractThunderPlayer mp) {
          // The inner player's media-ready event is reported to callers as onRunning.
          runningListener.onRunning(CommonPlayer.this);
        }
      });
    } else {
      player.setOnRunningListener(null);
    }
  }

  @Override
  public void start() {
    player.start();
  }

  @Override
  public void setSpeed(float speed) {
    player.setSpeed(speed);
  }

  @Override
  public boolean pause() {
    // Only a successful pause, as reported by the inner player, leaves isPaused true.
    this.paused = player.pause();
    return this.paused;
  }

  @Override
  public void resume() {
    player.resume();
    paused = false;
  }

  @Override
  public void stop() {
    player.stop();
    paused = false;
  }

  // progress为时长的比例
  @Override
  public void seek(float progress) {
    // progress is a fraction of the duration: 0.25 with a duration of 200000 seeks to 50000. A
    // duration of 0 seeks to 0. This getDuration call is not wrapped in the try used by
    // getDuration() below.
    long position = (long) (progress * player.getDuration());
    player.seek(position);
  }

  @Override
  public void setSurface(Surface surface) {
    // The surface is always remembered, but it is set right away only when TV routing is off.
    // Otherwise applySurfaceToPlayer attaches it as the second surface on prepare or on window
    // surface creation.
    this.surface = surface;
    if (sTvDisplayManager == null || !sTvDisplayManager.tvDisplayEnabled) {
      player.setSurface(surface);
    }
  }

  @Override
  public boolean isPlaying() {
    return player.isPlaying();
  }

  @Override
  public long getCurPosition() {
    long position = 0L;
    try {
      // Any exception is printed and 0 is returned, so callers cannot tell a failure from position
      // 0.
      position = player.getCurrentPosition();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return position;
  }

  @Override
  public long getDuration() {
    long duration = 0L;
    try {
      // Same fallback as getCurPosition: a failure reads as a duration of 0, which makes seek()
      // target 0.
      duration = player.getDuration();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return duration;
  }

  // 创建或更新电视窗口，窗口surface就绪后再绑定到播放器
  @Override
  public void setTVWindow(int offsetX, int offsetY, int width, int height, boolean isAbsScale,
                          int jrsType, int jrsRatio) {
    // The window is created through TvDisplayManager.getInstance(), not the static
    // sTvDisplayManager. Later calls refresh the window only when updateBounds reports that the
    // bounds changed.
    if (tvWindow == null) {
      tvWindow = TvDisplayManager.getInstance().createWindow(offsetX, offsetY, width, height);
    } else {
      if (tvWindow.updateBounds(offsetX, offsetY, width, height)) {
        TvDisplayManager.getInstance().refreshWindow(tvWindow);
      }
    }
    SurfaceView mSurfaceView = tvWindow.surfaceView;
    if (mSurfaceView != null) {
      final SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
      // If the holder is mid-creation, the surface is applied now; otherwise a callback applies it
      // once surfaceCreated fires.
      if (surfaceHolder.isCreating()) {
        applySurfaceToPlayer();
      } else {
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
          @Override
          public void surfaceCreated(SurfaceHolder holder) {
            applySurfaceToPlayer();
          }
          @Override
          public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

          }
          @Override
          public void surfaceDestroyed(SurfaceHolder holder) {

          }
        });
      }
    }
  }

  @Override
  public void setVGAWindow(int offsetX, int offsetY, int width, int height, boolean isAbsScale,
                           int jrsType, int jrsRatio) {
  }

  @Override
  public String getPlayingSongServerIp() {
    return null;
  }

  @Override
  public boolean selectAudioStream(int index) {
    return player.selectAudioStream(index);
  }

  @Override
  public int getAudioStreamCount() {
    return player.getAudioStreamCount();
  }

  @Override
  public boolean setAudioChannelMode(int aAudioChannelMode) {
    return player.setAudioChannelMode(aAudioChannelMode);
  }

  @Override
  public byte[] getAudioLyrics() {
    return player.getLyricBytes();
  }

  @Override
  public String getLyricString() {
    return player.getLyrics();
  }

  @Override
  public void setClearWhenStop(boolean clear) {
    player.setClearWhenStop(clear);
  }

  @Override
  public void setNIOAudioCallback(boolean requirePCM, NIOAudioCallback callback) {
    player.setNIOAudioCallback(requirePCM, callback);
  }

  @Override
  public void setVolume(int volume) {
    this.volume = volume;
    // While muted, the level is only remembered; setMute(false) applies it.
    if (!mute) {
      player.setVolume(volume);
    }
  }

  @Override
  public boolean setMute(boolean isMute) {
    this.mute = isMute;
    // Returns the new mute state. When muting with the volume locked, volume is overwritten: with
    // volume 60 and a locked level of 30, the player goes to 30, and unmuting restores 30, not 60.
    // When muting without the lock, the player goes to 0, volume stays 60, and unmuting restores
    // 60.
    if (isMute) {
      if (volumeLocked) {
        volume = lockedVolume;
        player.setVolume(volume);
      } else {
        player.setVolume(0);
      }
      return true;
    } else {
      player.setVolume(volume);
      return false;
    }
  }

  @Override
  public boolean isMute() {
    return mute;
  }

  @Override
  public void setAudioMode(boolean locked, int lockedVol) {
    // Changes no output level immediately; the lock only takes effect at the next setMute(true).
    this.volumeLocked = locked;
    this.lockedVolume = lockedVol;
    EngineConfig.setVolumeLocked(locked);
  }

  @Override
  public void setAudioEnabled(boolean enabled) {
    // Goes to EngineConfig.setFlag rather than to this player's inner player.
    EngineConfig.setFlag(enabled);
  }

  @Override
  public boolean isPaused() {
    return this.paused;
  }

  @Override
  public void setAudioStreamType(int streamType) {
    player.setAudioStreamType(streamType);
  }

  @Override
  public void setTinyAlsaOpen(boolean open) {
    Logger.debug("CommonPlayer","setTinyAlsaInfo:" + open);
    player.setTinyAlsaOpen(open);
  }

  @Override
  public void setAudioRemoteSampleRate(int sampleRate) {
    Logger.debug("CommonPlayer","setAudioRemoteSampleRate:" + sampleRate);
    player.setAudioRemoteSampleRate(sampleRate);
  }

  @Override
  public int getPlayerID() {
    return playerId;
  }

  @Override
  public boolean isAudioPlayer() {
    return player.isPlayAudio();
  }

  @Override
  public void setScale(int first, int second, float value) {
    // Forwards to the static EngineConfig, not the inner player, so it is not tied to this
    // instance.
    EngineConfig.setParameters(first, second, value);
  }

  @Override
  public void setDefaultBufferSize(int width, int height) {
    player.setDefaultBufferSize(width, height);
  }

  @Override
  public void setVideoDelayTime(int delayTime) {
    player.setVideoDelayTime(delayTime);
  }

  @Override
  public int setToneValue(int nTone) {
    player.setTone(nTone);
    // Returns 0 whatever setTone does.
    return 0;
  }

  @Override
  public boolean isVideoRunning() {
    return false;
  }

  @Override
  public void notifyRefreshSurface() {
    player.notifyRefreshSurface();
  }

  @Override
  public void removeSurfaceFrame(SurfaceFrameInfo surfaceFrame) {
    player.removeSurfaceFrame(surfaceFrame);
  }

  @Override
  public void addSurfaceFrame(SurfaceFrameInfo surfaceFrame) {
    player.addSurfaceFrame(surfaceFrame);
  }

  @Override
  public void removeFrameSurfaces() {
    player.clearFramesSurfaces();
  }

  @Override
  public void showFrameSurfaces(List<SurfaceFrameInfo> frameList) {
    // frameList must be non-null, because size() is read before forwarding.
    Logger.debug("CommonPlayer","showDreamLandSurfaces:" + frameList.size() + ", playerID:" + getPlayerID());
    player.setFramesSurfaces(frameList);
  }

  @Override
  public List<SurfaceFrameInfo> getSurfaceFrameList() {
    return player.getSurfaceFrameList();
  }

  @Override
  public void showDreamLand(String songId) {

  }

  @Override
  public void hideDreamLand() {

  }
}
