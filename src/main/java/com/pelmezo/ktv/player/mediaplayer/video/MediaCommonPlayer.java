/*
 * Wraps a ThunderMediaPlayer behind the PlayerCore interface and handles the TV and multi-region
 * windows that the video is drawn into. The constructor gives the player a unique id, turns the
 * mode argument into displayMode, and for the two TV modes creates tvWindow on the UI thread.
 * Callers store a surface, set a data source and callbacks, then call prepareAsync, which attaches
 * surfaces before preparing; the prepared listener then re-sends the stored volume, mute and loop
 * state. Extra regions read from JSON through the DreamLandAuxiliary singleton are shown in cached
 * SurfaceWindows: on RK3568 as frame surfaces, elsewhere as second surfaces. Several interface
 * methods only log.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.pelmezo.android.stb.util.api.ThreadUtil;
import com.pelmezo.android.stb.util.arch.ArchHelper;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.android.stb.util.helper.SystemPropertiesHelper;
import com.pelmezo.ktv.ErrorCallback;
import com.pelmezo.ktv.SeekCompleteCallback;
import com.pelmezo.ktv.OnCompletionListener;
import com.pelmezo.ktv.OnSeekCompleteListener;
import com.pelmezo.ktv.CacheDownloadCallback;
import com.pelmezo.ktv.TvDisplayManager;
import com.pelmezo.ktv.SurfaceCache;
import com.pelmezo.ktv.OnPreparedListener;
import com.pelmezo.ktv.RunningCallback;
import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.InfoCallback;
import com.pelmezo.ktv.OnErrorListener;
import com.pelmezo.ktv.MediaStopListener;
import com.pelmezo.ktv.SurfaceWindow;
import com.pelmezo.ktv.AbstractThunderPlayer;
import com.pelmezo.ktv.CompletionCallback;
import com.pelmezo.ktv.PreparedCallback;
import com.pelmezo.ktv.StopCallback;
import com.pelmezo.ktv.OnBufferingUpdateListener;
import com.pelmezo.ktv.BufferingUpdateCallback;
import com.pelmezo.ktv.MediaReadyListener;
import com.pelmezo.ktv.CacheDownloadListener;
import com.pelmezo.ktv.EngineConfig;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;
import com.pelmezo.ktv.OnInfoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import media.DataSourceBuilder;
import media.MediaSource;

class MediaCommonPlayer implements PlayerCore {
    /**
     * Shared by every instance in the process, so ids start at 0 and each construction takes the
     * next value.
     */
    private static AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Static and shared by all players; setTvSurface does nothing until setDisplayManager has
     * stored a manager here.
     */
    private static TvDisplayManager displayManager = null;
    private int playerId = 0;
    private ThunderMediaPlayer mediaPlayer;
    private PreparedCallback preparedCallback;
    private ErrorCallback errorCallback;
    private RunningCallback runningCallback;
    private StopCallback stopCallback;
    private SeekCompleteCallback seekCompleteCallback;
    private CompletionCallback completionCallback;
    private BufferingUpdateCallback bufferingCallback;
    private InfoCallback infoCallback;
    private CacheDownloadCallback cacheDownloadCallback;

    /**
     * Windows currently showing region video; filled by refreshSurfaceCache and emptied by
     * hideDreamLand, and a non-empty list makes showDreamLand hide the old regions first.
     */
    private ArrayList<SurfaceWindow> surfaceWindows = null;
    /**
     * Created only in the constructor for modes 2 and 0; for mode 1 it stays null, and isTvMode
     * keeps setTVWindow and prepareAsync from using it.
     */
    private SurfaceWindow tvWindow = null;
    private DreamLandAuxiliary dreamLandManager;

    private Object owner;
    /**
     * Set from the constructor's mode: mode 2 gives 1, mode 0 gives 3, mode 1 gives 2, and any
     * other mode leaves 0; isTvMode is true only for 1 and 3.
     */
    private int displayMode = 0;
    /**
     * Only stored by setSurface and read by prepareAsync, so it has to be set before preparing to
     * take effect.
     */
    private Surface surface = null;
    /**
     * Mirrors of loop, mute and volume, kept so the prepared listener and setMute can re-send them
     * to the player.
     */
    private boolean loopPlay = false;
    private boolean mute = false;
    private boolean paused = false;
    private int volume = 0;


    /**
     * useHardwareDecode goes to the static EngineConfig, so it affects engine state beyond this
     * instance; mode picks the display setup below.
     */
    public MediaCommonPlayer(boolean useHardwareDecode, boolean useIjkPlayer, Object owner, int mode) {
        this.playerId = idCounter.getAndIncrement();
        this.owner = owner;
        tvWindow = null;
        surfaceWindows = new ArrayList<>();

        SystemPropertiesHelper.get("ro.product.model");
        EngineConfig.setHardware(useHardwareDecode);

        // The native player gets the same id as this wrapper, so both report the same getPlayerID
        // value.
        mediaPlayer = new ThunderMediaPlayer(playerId, useIjkPlayer);

        // Both TV branches run display manager init and window creation through
        // ThreadUtil.runOnUIThreadSync; the non-TV branch creates no window.
        switch (mode) {
            case 2:
                displayMode = 1;
                ThreadUtil.runOnUIThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        TvDisplayManager.getInstance().init();
                        // A 10 by 10 window at the origin as a placeholder; setTVWindow later
                        // moves and resizes it.
                        tvWindow = TvDisplayManager.getInstance().createWindow(0, 0, 10, 10);
                    }
                });
                break;
            case 0:
                displayMode = 3;
                ThreadUtil.runOnUIThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        TvDisplayManager.getInstance().init();

                        Point screenSize = TvDisplayManager.getInstance().getScreenSize();
                        // Sized from getScreenSize, so this window covers the whole screen, for
                        // example 1920 by 1080 if that is the size reported.
                        tvWindow = TvDisplayManager.getInstance().createScreenWindow(0, 0, screenSize.x, screenSize.y);
                    }
                });
                break;
            case 1:
                displayMode = 2;
                break;
        }

        dreamLandManager = DreamLandAuxiliary.getInstance();
        // Calls release with this player's id before any regions are shown, the same call
        // hideDreamLand uses.
        dreamLandManager.release(getPlayerID());
    }

    /**
     * 非RK3568平台，将多屏窗口设置为第二路surface
     */

    private void showSecondSurfaces() {
        // RK3568 shows regions through frame surfaces set in showDreamLand instead, so nothing is
        // attached here.
        if (ArchHelper.isRK3568())
            return;

        dreamLandManager.getRegions();
        for (int i = 0; i < surfaceWindows.size(); i++) {
            SurfaceWindow surfaceWindow = surfaceWindows.get(i);
            Logger.info("MediaCommonPlayer", "showDreamLandSurfaces...: " + surfaceWindow.view.getHolder().getSurface()
                    + "..." + displayMode + "..." + getPlayerID());
            // Each region window's SurfaceHolder is handed to the player in list order, with no
            // Surface object.
            mediaPlayer.setSecondSurface(null, surfaceWindow.view.getHolder());
        }
    }


    /**
     * 展示多个大屏窗口，按照json的配置要求，刷新缓存的大屏界面
     */
    private void refreshSurfaceCache(int specialWindow, ArrayList<DreamLandAuxiliary.DreamLandRegion> regions) {

        // Windows cached under specialWindow are reused first and new ones are created only for
        // the rest; with 2 cached and 3 regions, min is 2, two are re-bounded and one is created
        // and added to the cache, which grows to 3.
        int count = SurfaceCache.getInstance().count(specialWindow);
        int min = Math.min(count, regions.size());
        Logger.debug("MediaCommonPlayer", "compareSurfaceCache " + min + "...." + count + "..." + regions.size());

        ArrayList<SurfaceWindow> addSurfaceWindows = SurfaceCache.getInstance().get(specialWindow);
        int i = 0;
        for (; i < min; i++) {
            DreamLandAuxiliary.DreamLandRegion dreamLandRegion = regions.get(i);
            SurfaceWindow surfaceWindow = addSurfaceWindows.get(i);
            surfaceWindow.setBounds(dreamLandRegion.originX, dreamLandRegion.originY, dreamLandRegion.width, dreamLandRegion.height);

            surfaceWindows.add(surfaceWindow);
        }

        // When the cache has no list for this key, a new one is registered so windows created
        // below are reused next time.
        if (addSurfaceWindows == null) {
            addSurfaceWindows = new ArrayList<>();
            SurfaceCache.getInstance().put(specialWindow, addSurfaceWindows);
        }

        for (; i < regions.size(); i++) {
            DreamLandAuxiliary.DreamLandRegion dreamLandRegion = regions.get(i);
            SurfaceWindow show = TvDisplayManager.createSurfaceWindow(dreamLandRegion.originX, dreamLandRegion.originY, dreamLandRegion.width, dreamLandRegion.height);
            addSurfaceWindows.add(show);
            surfaceWindows.add(show);
        }

        // Pushes the full list of reused and new windows to the display manager in one call.
        TvDisplayManager.getInstance().updateWindows(surfaceWindows);
    }

    /**
     * Logs with toString, so a null argument throws before the field is set.
     */
    public static void setDisplayManager(TvDisplayManager displayManager) {
        Logger.info("MediaCommonPlayer", "displayManager " + displayManager.toString());
        MediaCommonPlayer.displayManager = displayManager;
    }

    private boolean isTvMode() {
        return (displayMode == 1 || displayMode == 3);
    }


    /**
     * Volume 0 is sent while muted, so the stored volume survives muting; used by the prepared
     * listener.
     */
    private void applyVolume() {
        if (mute) {//静音
            mediaPlayer.setVolume(0);
        } else {
            mediaPlayer.setVolume(volume);
        }
    }

    /**
     * The tv surface is attached only when the static manager exists and reports showing;
     * otherwise the player keeps whatever surface it had.
     */
    private void setTvSurface() {
        if (displayManager != null) {
            Surface tvSurface = tvWindow.getSurface();
            Logger.debug("MediaCommonPlayer", "tvDisplayManager.isShowing " + displayManager.showing
                    + ",surface =" + tvSurface + "isValid:" + tvSurface.isValid());
            if (displayManager.showing) {
                mediaPlayer.setSurface(tvSurface);
            }
        } else {
            Logger.debug("MediaCommonPlayer", "tvDisplayManager is null");
        }
    }

    /**
     * In TV modes the caller's surface becomes the player's second output, and it is skipped if
     * released or never set.
     */
    private void applySecondSurface() {
        if (surface != null && surface.isValid()) {
            mediaPlayer.setSecondSurface(surface, null);
        }
    }

    @Override
    public boolean canChangeAudioChannel() {
        return false;
    }

    @Override
    public void addSurfaceFrame(SurfaceFrameInfo surfaceFrameInfo) {
        Log.e("MediaCommonPlayer", "MediaCommonPlayer do not support addSurfaceFrame");
    }

    @Override
    public Object getOwner() {
        return owner;
    }

    @Override
    public void setScale(int width, int height, float frameRate) {
        //空实现
    }

    @Override
    public void changeBGVideo(String path) {
        mediaPlayer.changeBGVideo(path);
    }

    /**
     * The wrapper reads the errorCallback field when an error arrives, so it always forwards to
     * the latest callback, with this wrapper as the source; null removes the player's listener.
     */
    @Override
    public void setErrorCallback(ErrorCallback errorCallback) {
        Logger.debug("MediaCommonPlayer", "onErrorListener");
        this.errorCallback = errorCallback;
        if (errorCallback != null) {
            mediaPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(AbstractThunderPlayer mp, int what, int extra) {
                    MediaCommonPlayer.this.errorCallback.onError(MediaCommonPlayer.this, what, extra);
                    // Returns false for every error, whatever the callback does.
                    return false;
                }
            });
        } else {
            mediaPlayer.setOnErrorListener(null);
        }
    }

    /**
     * Same pattern as setErrorCallback: the percent goes to the current field, and null
     * unregisters.
     */
    @Override
    public void setBufferingUpdateCallback(BufferingUpdateCallback bufferingCallback) {
        this.bufferingCallback = bufferingCallback;
        if (bufferingCallback != null) {
            mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(AbstractThunderPlayer mp, int percent) {
                    MediaCommonPlayer.this.bufferingCallback.onBufferingUpdate(MediaCommonPlayer.this, percent);
                }
            });
        } else {
            mediaPlayer.setOnBufferingUpdateListener(null);
        }

    }

    @Override
    public void setAudioEnabled(boolean enabled) {

    }

    /**
     * preparedListener is installed even for a null callback, because it must still reapply volume
     * and loop; it checks for null itself.
     */
    @Override
    public void setPreparedCallback(PreparedCallback preparedCallback) {
        Logger.debug("MediaCommonPlayer", "onPreparedListener");
        this.preparedCallback = preparedCallback;
        mediaPlayer.setOnPreparedListener(preparedListener);
    }


    @Override
    public byte[] getAudioLyrics() {
        return mediaPlayer.getLyricBytes();
    }

    @Override
    public int getAudioStreamCount() {
        return mediaPlayer.getAudioStreamCount();
    }

    /**
     * Any exception from the player is printed and 0 is returned, so callers cannot tell a failure
     * from position 0.
     */
    @Override
    public long getCurPosition() {
        long curPosition = 0;
        try {
            curPosition = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curPosition;
    }

    /**
     * Same swallow-and-return-0 rule as getCurPosition.
     */
    @Override
    public long getDuration() {
        long duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public boolean getIsLoop() {
        return false;
    }

    @Override
    public String getLyricString() {
        return mediaPlayer.getLyrics();
    }

    @Override
    public int getPlayerID() {
        return this.playerId;
    }

    @Override
    public String getPlayingSongServerIp() {
        return mediaPlayer.getPlayingSongServerIp();
    }

    @Override
    public List<SurfaceFrameInfo> getSurfaceFrameList() {
        Log.e("MediaCommonPlayer", "MediaCommonPlayer do not support getSurfaceFrameList");
        return null;
    }

    /**
     * Forwards completion with this wrapper as the source; null unregisters the player's listener.
     */
    @Override
    public void setCompletionCallback(CompletionCallback callback) {
        Logger.debug("MediaCommonPlayer", "onCompletionListener");
        this.completionCallback = callback;
        if (callback != null) {
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(AbstractThunderPlayer mp) {
                    MediaCommonPlayer.this.completionCallback.onCompletion(MediaCommonPlayer.this);
                }
            });
        } else {
            mediaPlayer.setOnCompletionListener(null);
        }
    }

    /**
     * Releases the region state for this id, then removes the windows from the display and clears
     * the player's frame surfaces. Cached windows stay in SurfaceCache for reuse.
     */
    @Override
    public void hideDreamLand() {
        dreamLandManager.release(getPlayerID());

        Logger.debug("MediaCommonPlayer", "hideDreamLand--" + surfaceWindows.size());
        // A copy goes to removeWindows because surfaceWindows is cleared right after.
        ArrayList<SurfaceWindow> windows = new ArrayList<>(surfaceWindows);
        TvDisplayManager.getInstance().removeWindows(windows);
        surfaceWindows.clear();

        mediaPlayer.clearFramesSurfaces();
    }

    @Override
    public void setInfoCallback(InfoCallback callback) {
        this.infoCallback = callback;
        if (callback != null) {
            mediaPlayer.setOnInfoListener(new OnInfoListener() {
                @Override
                public void onInfo(AbstractThunderPlayer mp, int what, int extra, String message) {
                    MediaCommonPlayer.this.infoCallback.onInfo(MediaCommonPlayer.this, what, extra, message);
                }
            });
        } else {
            mediaPlayer.setOnInfoListener(null);
        }
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Same result as isPlaying; no separate video state is checked.
     */
    @Override
    public boolean isVideoRunning() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void setAudioMode(boolean enable, int mode) {
        Logger.warn("MediaCommonPlayer", "MediaPlayer do not support this method");
    }

    /**
     * Both progress and finished events go to the current callback field; null removes the
     * listener.
     */
    @Override
    public void setCacheDownloadCallback(CacheDownloadCallback callback) {
        this.cacheDownloadCallback = callback;
        if (callback != null) {
            mediaPlayer.setOnCacheDownloadListener(new CacheDownloadListener() {
                @Override
                public void onCacheDownloadProgress(String url, int progress) {
                    MediaCommonPlayer.this.cacheDownloadCallback.onCacheDownloadProgress(url, progress);
                }

                @Override
                public void onCacheFileDownloaded(String toPlay, String full, int errCode) {
                    MediaCommonPlayer.this.cacheDownloadCallback.onCacheFileDownloaded(toPlay, full, errCode);
                }
            });
        } else {
            mediaPlayer.setOnCacheDownloadListener(null);
        }

    }

    /**
     * The player's media-ready event is reported to callers as running.
     */
    @Override
    public void setRunningCallback(RunningCallback callback) {
        this.runningCallback = callback;
        if (callback != null) {
            mediaPlayer.setOnRunningListener(new MediaReadyListener() {
                @Override
                public void onMediaReady(AbstractThunderPlayer mp) {
                    MediaCommonPlayer.this.runningCallback.onRunning(MediaCommonPlayer.this);
                }
            });
        } else {
            mediaPlayer.setOnRunningListener(null);
        }
    }

    @Override
    public void notifyRefreshSurface() {
        mediaPlayer.notifyRefreshSurface();
    }

    /**
     * paused takes the player's return value, so a pause that fails leaves isPaused false.
     */
    @Override
    public boolean pause() {
        paused = mediaPlayer.pause();
        return paused;
    }

    /**
     * Surfaces must be attached before preparing. TV modes attach tvWindow's surface, then region
     * holders if regions are active for this id, then the caller's surface as a second output;
     * other modes use the caller's surface as the main one.
     */
    @Override
    public void prepareAsync() {
        if (isTvMode()) {
            setTvSurface();

            if (dreamLandManager.isReady(getPlayerID())) {
                showSecondSurfaces();
            }

            applySecondSurface();
        } else {
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        }
        mediaPlayer.prepareAsync();
    }

    @Override
    public void removeFrameSurfaces() {
        mediaPlayer.clearFramesSurfaces();
    }

    @Override
    public void removeSurfaceFrame(SurfaceFrameInfo surfaceFrameInfo) {
        Log.e("MediaCommonPlayer", "MediaCommonPlayer do not support removeSurfaceFrame");
    }

    /**
     * Clears paused; the loop, mute and volume fields keep their values and are re-sent on the
     * next prepare.
     */
    @Override
    public void reset() {
        mediaPlayer.reset();
        paused = false;
    }

    @Override
    public void resume() {
        mediaPlayer.resume();
        paused = false;
    }

    /**
     * aut is a fraction of the length: 0.25 with a 200000 duration seeks to 50000. This calls the
     * player's getDuration directly, so an exception here is not swallowed.
     */
    @Override
    public void seek(float aut) {
        long duration = mediaPlayer.getDuration();
        long progress = (long) (aut * duration);
        mediaPlayer.seek(progress);
    }

    @Override
    public boolean selectAudioStream(int stream) {

        return mediaPlayer.selectAudioStream(stream);
    }

    @Override
    public boolean setAudioChannelMode(int mode) {
        return mediaPlayer.setAudioChannelMode(mode);
    }

    @Override
    public void setAudioRemoteSampleRate(int sampleRate) {
        Logger.debug("MediaCommonPlayer", "Do not support setAudioRemoteSampleRate!");
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setClearWhenStop(boolean clear) {
        mediaPlayer.setClearWhenStop(clear);
    }

    /**
     * The URL goes through DataSourceBuilder; setDataSourceUrl below builds the MediaSource
     * directly instead.
     */
    @Override
    public void setDataSource(String url) {
        MediaSource sourceUrl = new DataSourceBuilder().buildFromUrl(url);
        mediaPlayer.setDataSource(sourceUrl);
    }

    @Override
    public void setDataSourceUrl(String url) {
        MediaSource sourceUrl = new MediaSource(url, 4);
        mediaPlayer.setDataSource(sourceUrl);
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {
        mediaPlayer.setDefaultBufferSize(width, height);
    }

    /**
     * The player gets the flag now and again from preparedListener, and stop clears the mirror.
     */
    @Override
    public boolean setIsLoop(boolean loop) {
        mediaPlayer.setLoopPlay(loop);
        loopPlay = loop;
        return loop;
    }

    /**
     * Unmuting restores the stored volume: with volume 50, muting sends 0 and unmuting sends 50
     * again.
     */
    @Override
    public boolean setMute(boolean muted) {
        mute = muted;
        if (muted) {//静音
            mediaPlayer.setVolume(0);
        } else {
            mediaPlayer.setVolume(volume);
        }
        return muted;
    }

    @Override
    public void setNIOAudioCallback(boolean enable, NIOAudioCallback nioAudioCallback) {
        Logger.warn("MediaCommonPlayer", "MediaPlayer do not support setNIOAudioCallback");
    }

    @Override
    public void setSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    /**
     * Only stored; nothing reaches the player until prepareAsync.
     */
    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Acts only when the display manager singleton is showing, this is a TV mode and tvWindow has
     * a view. With regions active and displayMode 3, the first region's bounds are used in place
     * of the arguments, except on RK3568.
     */
    @Override
    public void setTVWindow(int lPositionX, int lPositionY, int width, int height, boolean showImmediate, int mode, int speed) {
        if (TvDisplayManager.getInstance().showing && isTvMode() && tvWindow.view != null) {
            if (dreamLandManager.isReady(getPlayerID()) && displayMode == 3) {
                if (!ArchHelper.isRK3568()) {
                    DreamLandAuxiliary.DreamLandRegion dreamLandRegion = dreamLandManager.getRegions().get(0);
                    // showWindow runs only when setBounds returns true, and second surfaces are
                    // attached whatever it returns.
                    if (tvWindow.setBounds(dreamLandRegion.originX, dreamLandRegion.originY, dreamLandRegion.width, dreamLandRegion.height)) {
                        TvDisplayManager.getInstance().showWindow(tvWindow);
                    }
                    showSecondSurfaces();
                }
            } else {
                Logger.info("MediaCommonPlayer", "common player setTVWindow after--doing "
                        + displayMode + "..." + width + ".." + height + "..." + getPlayerID()
                        + ".." + dreamLandManager.getActiveId());

                if (tvWindow.setBounds(lPositionX, lPositionY, width, height)) {
                    TvDisplayManager.getInstance().showWindow(tvWindow);
                }
            }
        }
    }

    @Override
    public void setTinyAlsaOpen(boolean open) {
        Logger.debug("MediaCommonPlayer", "setTinyAlsaInfo:" + open);
        mediaPlayer.setTinyAlsaOpen(open);
    }

    @Override
    public int setToneValue(int tone) {
        return mediaPlayer.setTone(tone);
    }


    @Override
    public void setVGAWindow(int x, int y, int xscale, int yscale, boolean idea, int panScaleWidth, int panScaleHeight) {

    }

    @Override
    public void setVideoDelayTime(int time) {
        Logger.warn("MediaCommonPlayer", "MediaPlayer do not support this method");
    }

    /**
     * While muted only the field changes: volume 50, mute, setVolume(80) keeps the player at 0
     * until setMute(false) sends 80.
     */
    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        if (mute) {
        } else {
            mediaPlayer.setVolume(volume);
        }
    }

    /**
     * Loads the JSON, marks regions active for this id, then places cached or new windows; on
     * RK3568 their surfaces go to the player at once, while other platforms attach them later in
     * prepareAsync or setTVWindow.
     */
    @Override
    public void showDreamLand(String dreamLandJson) {
        if (surfaceWindows.size() > 0) {
            hideDreamLand();
        }

        dreamLandManager.loadFromJson(dreamLandJson);
        Log.d("MediaCommonPlayer", "showDreamLand: ---" + getPlayerID() + ".." + displayMode);

        dreamLandManager.activate(getPlayerID());

        ArrayList<DreamLandAuxiliary.DreamLandRegion> dreamLandRegions = dreamLandManager.getRegions();

        int specialWindow = dreamLandManager.getSpecialWindow();
        refreshSurfaceCache(specialWindow, dreamLandRegions);


        if (ArchHelper.isRK3568()) {
            List<SurfaceFrameInfo> surfaceFrameInfoList = new ArrayList<>();
            // One SurfaceFrameInfo per window, in the same order as the regions.
            for (int i = 0; i < surfaceWindows.size(); i++) {
                surfaceFrameInfoList.add(new SurfaceFrameInfo(surfaceWindows.get(i).view.getHolder().getSurface()));
            }
            mediaPlayer.setFramesSurfaces(surfaceFrameInfoList);
        }
    }


    @Override
    public void showFrameSurfaces(List<SurfaceFrameInfo> list) {
        Log.d("MediaCommonPlayer", "showDreamLandSurfaces: ---" + list.size() + "....." + getPlayerID() + ".." + displayMode);
        mediaPlayer.setFramesSurfaces(list);
    }


    @Override
    public void start() {
        mediaPlayer.start();
    }

    /**
     * The loop and paused mirrors are cleared. In displayMode 1 the TV window shrinks to 4 by 4 at
     * the origin and is shown only if setBounds reports true.
     */
    @Override
    public void stop() {
        mediaPlayer.stop();
        loopPlay = false;
        paused = false;
        if (displayMode == 1) {
            Logger.info("MediaCommonPlayer", "common player stop setTVWindow --doing "
                    + displayMode + "......" + getPlayerID() + ".." + tvWindow);
            if (tvWindow.setBounds(0, 0, 4, 4)) {
                TvDisplayManager.getInstance().showWindow(tvWindow);
            }
        }

    }

    /**
     * Same forwarding pattern: the current field gets each seek completion, and null unregisters.
     */
    @Override
    public void setSeekCompleteCallback(SeekCompleteCallback seekCompleteCallback) {
        this.seekCompleteCallback = seekCompleteCallback;
        if (seekCompleteCallback != null) {
            mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(AbstractThunderPlayer mp) {
                    MediaCommonPlayer.this.seekCompleteCallback.onSeekComplete(MediaCommonPlayer.this);
                }
            });
        } else {
            mediaPlayer.setOnSeekCompleteListener(null);
        }

    }

    /**
     * Forwards stop events with this wrapper as the source; null unregisters.
     */
    @Override
    public void setStopCallback(StopCallback stopCallback) {
        this.stopCallback = stopCallback;
        if (stopCallback != null) {
            mediaPlayer.setOnStopListener(new MediaStopListener() {
                @Override
                public void onStop(AbstractThunderPlayer mp) {
                    MediaCommonPlayer.this.stopCallback.onStop(MediaCommonPlayer.this);
                }
            });
        } else {
            mediaPlayer.setOnStopListener(null);
        }

    }

    @Override
    public boolean isAudioPlayer() {

        return mediaPlayer.isPlayAudio();

    }

    /**
     * An empty or null high URL logs and returns, leaving the old source; an empty low URL gives
     * an empty second list.
     */
    @Override
    public void setDataSource(String heightUrl, String lowUrl) {
        if (TextUtils.isEmpty(heightUrl)) {
            Logger.error("url is null");
            return;
        }
        ArrayList<String> url1 = new ArrayList<>();
        url1.add(heightUrl);

        ArrayList<String> url2 = new ArrayList<>();
        if (!TextUtils.isEmpty(lowUrl)) {
            url2.add(lowUrl);
        }

        MediaSource sourceUrl = new DataSourceBuilder().buildFromUrlsAndHashes(url1, url2);
        mediaPlayer.setDataSource(sourceUrl);
    }


    @Override
    public void setDataSource(ArrayList<String> list) {

        MediaSource sourceUrl = new DataSourceBuilder().buildFromUrls(list);
        mediaPlayer.setDataSource(sourceUrl);
    }

    /**
     * Indexes are set on the built source before it is handed to the player.
     */
    @Override
    public void setDataSource(ArrayList<String> urlList, ArrayList<String> indexList, int[] indexs) {
        MediaSource sourceUrl = new DataSourceBuilder().buildFromUrlsAndHashes(urlList, indexList);
        sourceUrl.setIndexes(indexs);
        mediaPlayer.setDataSource(sourceUrl);
    }

    @Override
    public void setDataSource(String url, DownloadBean downloadBean) {
        Logger.error("Method is not support");
    }

    @Override
    public void setDataSource(int pid, String ip) {
        MediaSource mediaSource = new DataSourceBuilder().buildFromInfo(pid, ip);
        mediaSource.setSourceUri("udp://@" + ip + ":" + pid);
        mediaPlayer.setDataSource(mediaSource);
    }

    /**
     * Runs on every prepare: re-sends mute or volume and the loop flag, then notifies the prepared
     * callback if one is set.
     */
    private OnPreparedListener preparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(AbstractThunderPlayer mp) {
            applyVolume();
            mediaPlayer.setLoopPlay(loopPlay);
            if (preparedCallback != null) {
                preparedCallback.onPrepared(MediaCommonPlayer.this);
            }
        }
    };
}
