/*
 * Plays media by routing each call to one of several sub-players, chosen by the source's type,
 * through a current play-state object. Callbacks are delivered to listeners on a private
 * HandlerThread. Most playback calls lock on eventID, a counter that is incremented by
 * setDataSource, reset and stop. For a type 7 source, setDataSource starts a background
 * download-info request. onDownloadInfoGet drops answers from an older eventID, rewrites
 * mediaSource, binds the sub-player and, if prepareAsync was already called in the same
 * generation, prepares it. The notify methods post events unless a stop is under way. When a
 * VideoGLView exists, surfaces are attached to it instead of the sub-player.
 */
package com.pelmezo.ktv.thunderijkplayer.mediaplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.Keep;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.download.SnStatus;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.FixedChannelPlayer;
import com.pelmezo.ktv.SurfaceCreateCallback;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;
import com.pelmezo.ktv.VideoGLView;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.OnCompletionListener;
import com.pelmezo.ktv.OnSeekCompleteListener;
import com.pelmezo.ktv.BaseMediaPlayState;
import com.pelmezo.ktv.DualTrackPlayer;
import com.pelmezo.ktv.MediaPlayInitializedState;
import com.pelmezo.ktv.PreparingPlayState;
import com.pelmezo.ktv.TvDisplayManager;
import com.pelmezo.ktv.IjkPlayerWrapper;
import com.pelmezo.ktv.OnPreparedListener;
import com.pelmezo.ktv.CompletedPlayState;
import com.pelmezo.ktv.MediaStopListener;
import com.pelmezo.ktv.PausedPlayState;
import com.pelmezo.ktv.AbstractThunderPlayer;
import com.pelmezo.ktv.StartedPlayState;
import com.pelmezo.ktv.OnBufferingUpdateListener;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;
import com.pelmezo.ktv.thunderstream.MediaUrl;
import com.pelmezo.ktv.MediaReadyListener;
import com.pelmezo.ktv.IdleMediaPlayState;
import com.pelmezo.ktv.StoppedMediaPlayState;
import com.pelmezo.ktv.PreparedPlayState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import media.DataSourceBuilder;
import media.MediaSource;

@Keep
public class ThunderMediaPlayer extends AbstractThunderPlayer {
    /**
     * Used as the error extra when the download server answers 200 but gives no URL.
     */
    public static final int MEDIA_ERROR_SONG_REMOVED = -10001;
    /**
     * Exclusive upper bound for removeAllMessages, so ids 1 through 8 are purged; a new EVENT_
     * constant above 8 needs this raised.
     */
    public static final int EVENT_NUM = 9;
    public static final int EVENT_ON_PREPARED = 1;
    public static final int EVENT_ON_RUNNING = 2;
    public static final int EVENT_ON_STOPED = 3;
    public static final int EVENT_ON_COMPLETE = 4;
    public static final int EVENT_ON_ERROR = 5;
    public static final int EVENT_ON_SEEKCOMPLETE = 6;
    public static final int EVENT_ON_BUFFERUPDATE = 7;
    public static final int EVENT_ON_INFO = 8;
    private static final String TAG = "ThunderMediaPlayer";
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static HashMap<Integer, String> errorMap = new HashMap<Integer, String>() {{
        put(-1, "ERROR NETWORK");
        put(-2, "ERROR SERVICE");
        put(-3, "ERROR AUTH FAILED");
        put(-4, "ERROR ILLEGAL ARGUMENTS");
    }};
    /**
     * Static, so it is shared by every instance; it is applied to a FixedChannelPlayer only inside
     * setDataSourceImmediate, so a change takes effect at the next data source.
     */
    private static int audioFixedChannelMode = 0;
    /**
     * start() sets this to true and the first EVENT_ON_RUNNING clears it, so onMediaReady fires at
     * most once per start.
     */
    public boolean isFirstRunning;
    /**
     * Only id 0 gets the ijk audio-channel setup in initIjkPlayer; the id also appears in getName
     * for logs.
     */
    int id = -1;
    private MessageHandler handler;
    /**
     * Serves as both the generation counter and the lock for playback calls; a download answer
     * whose bean.id differs from the current value is discarded.
     */
    private final AtomicLong eventID = new AtomicLong(0);

    // 调用prepareAsync时的eventID
    private long prepareId = eventID.get();

    /**
     * Non-null only when constructed with useGlView; it switches surface, frame and clear-on-stop
     * handling to the GL view.
     */
    private VideoGLView glView = null;

    // 用于暂存GLView生成的Surface
    private Surface textureSurface = null;

    /**
     * Keyed by MediaSource.type. Keys 0 and 4 share one instance; a type with no entry makes
     * setDataSourceImmediate post error (-1, -1).
     */
    private HashMap<Integer, AbstractThunderPlayer> iThunderPlayerHashMap = new HashMap<>();
    /**
     * The eight state objects all wrap this player, and setPlayStateiThunderPlayer gives them the
     * same sub-player.
     */
    private IdleMediaPlayState mediaPlayStateIdle = null;
    private MediaPlayInitializedState mediaPlayStateInitialized = null;
    private PreparingPlayState mediaPlayStatePreparing = null;
    private PreparedPlayState mediaPlayStatePrepared = null;
    private StartedPlayState mediaPlayStateStarted = null;
    private PausedPlayState mediaPlayStatePaused = null;
    private CompletedPlayState mediaPlayStateCompleted = null;
    private StoppedMediaPlayState mediaPlayStateStoped = null;
    /**
     * Cleared by the completion and stop callbacks, but only when their listener is set, because
     * they return early.
     */
    private String currentSourceServerIp = "";
    /**
     * Set during stop() so that notify methods racing with stop post nothing; those methods lock
     * on this object.
     */
    private final AtomicBoolean isStopping = new AtomicBoolean(false);// 是否正在stop

    /**
     * Holds the value returned by super.setTone, not the value requested.
     */
    private int toneValue = 0;

    /**
     * The handler and the state objects are created before the GL view and sub-players;
     * iThunderPlayer starts as the idle state.
     */
    public ThunderMediaPlayer(int id, boolean useGlView) {
        this.id = id;
        // Resets the inherited audioChannel that initIjkPlayerAudioChannel later pushes to the ijk
        // player.
        audioChannel = 0;

        initHandler();
        initPlayState();
        if (useGlView) {
            glView = new VideoGLView();
            // The callback fires later on the GL side, so textureSurface can be null until the
            // surface exists.
            glView.setSurfaceCallback(new SurfaceCreateCallback() {
                @Override
                public void onSurfaceCreate(Surface surface) {
                    ThunderMediaPlayer.this.textureSurface = surface;
                    Logger.debug(TAG, "VideoGLView onSurfaceCreate textureSurface:" + ThunderMediaPlayer.this.textureSurface + ", player:" + iThunderPlayer);
                }
            });
            glView.startRender();
        }
        // Created once and stored under both key 0 and key 4, so both types drive the same
        // sub-player.
        AbstractThunderPlayer ijkPlayerWrapper = AbstractThunderPlayer.createThunderPlayer(0, false);
        iThunderPlayerHashMap.put(0, ijkPlayerWrapper);
        iThunderPlayerHashMap.put(1, AbstractThunderPlayer.createThunderPlayer(1, false));
        iThunderPlayerHashMap.put(2, AbstractThunderPlayer.createThunderPlayer(2, false));
        iThunderPlayerHashMap.put(8, AbstractThunderPlayer.createThunderPlayer(8, false));
        iThunderPlayerHashMap.put(3, AbstractThunderPlayer.createThunderPlayer(3, false));
        iThunderPlayerHashMap.put(6, AbstractThunderPlayer.createThunderPlayer(6, false));
        iThunderPlayerHashMap.put(4, ijkPlayerWrapper);
    }

    /**
     * Runs on the handler thread, from EVENT_ON_BUFFERUPDATE.
     */
    private void doOnBufferUpdate(int progress) {
        if (onBufferingUpdateListener == null) {
            return;
        }
        onBufferingUpdateListener.onBufferingUpdate(this, progress);
    }

    /**
     * Pauses GL drawing before the listener check, so drawing stops even if no listener is set; a
     * later info 3 resumes it.
     */
    private void doOnCompletion() {
        if (glView != null) {
            glView.setDrawPaused(true);
        }
        Logger.debug(getName(), "doOnCompletion: " + onCompletionListener);
        if (onCompletionListener == null) {
            return;
        }
        onCompletionListener.onCompletion(this);
        // Runs after the listener returns, so a listener that reads getPlayingSongServerIp still
        // sees the old value.
        setCurrentSourceServerIp("");
    }

    /**
     * The error is reported and GL drawing paused before the listener check, so both happen even
     * with no error listener.
     */
    private void doOnError(int what, int extra) {
        Logger.debug(getName(), "doOnError: " + onErrorListener + " what:" + what + " extra code:" + extra);
        reportError(what, extra);
        if (glView != null) {
            glView.setDrawPaused(true);
        }
        if (onErrorListener == null) {
            return;
        }
        onErrorListener.onError(this, what, extra);
    }

    private void doOnInfo(int what, int extra, String msg) {
        Logger.debug(getName(), " doOnInfo: what:" + what + ", extra:" + extra);
        // Info 3 is also what doInfo turns into a running event; drawing paused by completion,
        // error, reset or stop restarts here.
        if (what == 3) { // 收到info 3时恢复GL绘制
            if (glView != null) {
                glView.setDrawPaused(false);
            }
        }

        if (mInfoListener == null) {
            return;
        }
        mInfoListener.onInfo(this, what, extra, msg);
    }

    /**
     * initIjkPlayer is skipped when no prepared listener is set, because of the early return.
     */
    private void doOnPrepared() {
        Logger.debug(getName(), "doOnPrepared: " + onPreparedListener);
        if (onPreparedListener == null) {
            return;
        }
        // Aligns the ijk audio channel before the listener sees the prepared state and can start
        // playback.
        initIjkPlayer();
        onPreparedListener.onPrepared(this);
    }

    /**
     * Notifies onMediaReady only on the first running event after start(); repeated info 3 events
     * are only logged.
     */
    private void doOnRunning() {
        Logger.debug(getName(), "doOnRunning: " + onRunningListener);
        if (onRunningListener == null) {
            return;
        }
        if (isFirstRunning) {
            isFirstRunning = false;
            onRunningListener.onMediaReady(this);
        } else {
            Logger.debug(getName(), "doOnRunning isFirstRunning: false ");
        }
    }

    private void doOnSeekCompletion() {
        Logger.debug(getName(), "doOnSeekCompletion: " + onSeekCompleteListener);
        if (onSeekCompleteListener == null) {
            return;
        }
        onSeekCompleteListener.onSeekComplete(this);
    }

    private void doOnStop() {
        Logger.debug(getName(), "doOnStop: " + onStopListener);
        if (onStopListener == null) {
            return;
        }
        onStopListener.onStop(this);
        setCurrentSourceServerIp("");
    }

    /**
     * Gives callbacks their own looper thread, so listener code does not run on the caller's
     * thread.
     */
    private void initHandler() {
        HandlerThread thread = new HandlerThread(ThunderMediaPlayer.class.getSimpleName());
        thread.start();
        handler = new MessageHandler(thread.getLooper());
    }

    /**
     * Applies only to player id 0. It looks up the sub-player for mediaSource.type, then goes two
     * levels down through iThunderPlayer to reach an IjkPlayerWrapper; other types are left alone.
     * mediaSource must be non-null here.
     */
    private void initIjkPlayer() {
        if (id == 0) {
            AbstractThunderPlayer ijkPlayerWrapper = iThunderPlayerHashMap.get(mediaSource.type);
            if (ijkPlayerWrapper != null) {
                AbstractThunderPlayer iThunderPlayer = ijkPlayerWrapper.iThunderPlayer;
                if (iThunderPlayer != null
                        && iThunderPlayer.iThunderPlayer != null
                        && iThunderPlayer.iThunderPlayer instanceof IjkPlayerWrapper) {
                    IjkPlayerWrapper ijkPlayer = (IjkPlayerWrapper) iThunderPlayer.iThunderPlayer;
                    initIjkPlayerAudioChannel(ijkPlayer);
                }
            }
        }
    }

    /**
     * Writes the channel only when it differs from the player's current status.
     */
    private void initIjkPlayerAudioChannel(IjkPlayerWrapper ijkPlayer) {
        if (ijkPlayer.getAudioChannelStatus() != audioChannel) {
            ijkPlayer.setAudioChannel(audioChannel);
        }
    }

    private void initPlayState() {
        mediaPlayStateIdle = new IdleMediaPlayState(this);
        mediaPlayStateInitialized = new MediaPlayInitializedState(this);
        mediaPlayStatePreparing = new PreparingPlayState(this);
        mediaPlayStatePrepared = new PreparedPlayState(this);
        mediaPlayStateStarted = new StartedPlayState(this);
        mediaPlayStatePaused = new PausedPlayState(this);
        mediaPlayStateCompleted = new CompletedPlayState(this);
        mediaPlayStateStoped = new StoppedMediaPlayState(this);
        // The current state starts as idle, before any data source is bound.
        iThunderPlayer = mediaPlayStateIdle;
    }

    /**
     * songId stays empty. fileName is derived from the URL only when the URL is non-empty;
     * otherwise both are sent as empty strings.
     */
    private void reportError(int what, int extra) {
        String fileName = "";
        String url = "";
        String songId = "";
        if (mediaSource != null) {
            MediaUrl mediaUrl = mediaSource.getMediaUrl();
            if (mediaUrl != null) {
                url = mediaUrl.getUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                fileName = StringUtil.getUrlFileName(url);
            } else {
                url = "";
            }
        }
        ErrorReporter.getInstance().reportError(fileName, url, "" + what, "" + extra, songId, "");
    }

    /**
     * Affects every instance, because the field is static.
     */
    public static void setAudioFixedChannelMode(int mode) {
        audioFixedChannelMode = mode;
    }

    /**
     * 设置歌曲播放源
     */
    private void setDataSourceImmediate(final MediaSource mediaSource) {
        // mediaSource must be non-null. An unknown type posts error (-1, -1) and leaves the bound
        // sub-player and the state unchanged.
        AbstractThunderPlayer player = iThunderPlayerHashMap.get(mediaSource.type);

        if (player == null) {
            Logger.error(TAG, "player: not support type" + mediaSource.type);
            notifyError(-1, -1);
            return;
        }

        TvDisplayManager.getInstance().onDataSourceChanged();

        // Every state is rebound to the new sub-player before any settings are pushed.
        setPlayStateiThunderPlayer(player);

        if (player instanceof FixedChannelPlayer) {
            FixedChannelPlayer fixedChannelPlayer = (FixedChannelPlayer) player;
            fixedChannelPlayer.setAudioFixedChannelMode(audioFixedChannelMode);
        }
        // These go through iThunderPlayer, which is the current state object, not directly to
        // player; they replay the cached settings onto the newly bound sub-player.
        iThunderPlayer.setVolume(volume);
        iThunderPlayer.setVideoDelayTime(videoDelayTime);
        iThunderPlayer.setAudioRemoteSampleRate(audioRemoteSampleRate);
        iThunderPlayer.setTinyAlsaOpen(isTinyAlsaOpen);
        iThunderPlayer.setDataSource(mediaSource);

        // 使用GLView播放
        if (glView != null) {
            // With GL the sub-player always renders into the texture surface; without GL a
            // non-empty frame list takes precedence over the single surface.
            iThunderPlayer.setSurface(textureSurface);
        } else {
            if (mSurfaces != null && mSurfaces.size() > 0) {
                iThunderPlayer.setFramesSurfaces(mSurfaces);
            } else {
                iThunderPlayer.setSurface(surface);
            }
        }
        iThunderPlayer.setClearWhenStop(isClearWhenStop);
        iThunderPlayer.setNIOAudioCallback(openNIOAudioCallback, nioAudioCallback);
        iThunderPlayer.setSpeed(speed);
    }

    /**
     * All eight states must point to the same sub-player, or a later state change would drive a
     * stale one.
     */
    private void setPlayStateiThunderPlayer(AbstractThunderPlayer iThunderPlayer) {
        mediaPlayStateIdle.setPlayer(iThunderPlayer);
        mediaPlayStateInitialized.setPlayer(iThunderPlayer);
        mediaPlayStatePreparing.setPlayer(iThunderPlayer);
        mediaPlayStatePrepared.setPlayer(iThunderPlayer);
        mediaPlayStateStarted.setPlayer(iThunderPlayer);
        mediaPlayStatePaused.setPlayer(iThunderPlayer);
        mediaPlayStateCompleted.setPlayer(iThunderPlayer);
        mediaPlayStateStoped.setPlayer(iThunderPlayer);
    }

    /**
     * Without a GL view a frame add does nothing.
     */
    @Override
    public void addSurfaceFrame(SurfaceFrameInfo frame) {
        if (glView != null) {
            glView.addSurfaceFrame(frame, false);
        }
    }

    @Override
    public void changeBGVideo(String key) {
        // Takes the eventID lock so that it cannot run in the middle of stop, reset or a
        // data-source switch.
        synchronized (eventID) {
            super.changeBGVideo(key);
        }
    }

    @Override
    public void clearFramesSurfaces() {
        // Only one of the two paths runs: the GL view's frames, or the inherited frame handling
        // when there is no GL view.
        if (glView != null) {
            glView.clearSurfaceFrames();
        } else {
            super.clearFramesSurfaces();
        }
    }

    public void doBufferUpdate(int percent) {
        notifyBufferUpdate(percent);
    }

    /**
     * Switches to the completed state under the lock; it does not post EVENT_ON_COMPLETE itself.
     */
    public void doComplete() {
        synchronized (eventID) {
            //设置当前播放状态为播放完成态
            setCurMediaPlayState(getMediaPlayStateCompleted());
        }
    }

    public void doError(int what, int extra) {
        synchronized (eventID) {
            // stop() purges queued events and clears isStopping before returning, so the error
            // posted next is neither purged nor dropped.
            stop();
            notifyError(what, extra);
        }
    }


    public void doInfo(int what, int extra, String message) {
        // The running event is posted before the info event, so on the handler thread onMediaReady
        // runs before onInfo for what 3.
        if (what == 3) {
            notifyRunning();
        }
        notifyOnInfo(what, extra, message);
    }

    public void doPrepare() {
        // Only changes the state; the prepared callback comes from a separate notifyPrepared post.
        synchronized (eventID) {
            //设置播放状态为准备完成态
            setCurMediaPlayState(getMediaPlayStatePrepared());
        }
    }

    public void doSeekComplete() {
        notifySeekComplete();
    }

    /**
     * Returns the cached channel value, not the one the ijk player reports.
     */
    @Override
    public int getAudioChannelStatus() {
        return audioChannel;
    }

    @Override
    public long getCurrentPosition() {
        synchronized (eventID) {
            return super.getCurrentPosition();
        }
    }

    @Override
    public long getDuration() {
        synchronized (eventID) {
            return super.getDuration();
        }
    }

    /**
     * Exposes both the counter and the lock; code that synchronizes on it is serialized with every
     * locked method here.
     */
    public AtomicLong getEventID() {
        return eventID;
    }

    /**
     * Reaches the sub-player through the current state; it returns null unless that sub-player is
     * a DualTrackPlayer.
     */
    public byte[] getLyricBytes() {
        if (iThunderPlayer == null) {
            return null;
        }
        if (iThunderPlayer.iThunderPlayer == null) {
            return null;
        }
        if (iThunderPlayer.iThunderPlayer instanceof DualTrackPlayer) {
            return ((DualTrackPlayer) iThunderPlayer.iThunderPlayer).getLyricBytes();
        }
        return null;
    }

    /**
     * Same lookup as getLyricBytes, but returns the text form.
     */
    public String getLyrics() {
        if (iThunderPlayer == null) {
            return null;
        }
        if (iThunderPlayer.iThunderPlayer == null) {
            return null;
        }
        if (iThunderPlayer.iThunderPlayer instanceof DualTrackPlayer) {
            return ((DualTrackPlayer) iThunderPlayer.iThunderPlayer).getLyrics();
        }
        return null;
    }

    public CompletedPlayState getMediaPlayStateCompleted() {
        return mediaPlayStateCompleted;
    }

    public IdleMediaPlayState getMediaPlayStateIdle() {
        return mediaPlayStateIdle;
    }

    public MediaPlayInitializedState getMediaPlayStateInitialized() {
        return mediaPlayStateInitialized;
    }

    public PausedPlayState getMediaPlayStatePaused() {
        return mediaPlayStatePaused;
    }

    public PreparedPlayState getMediaPlayStatePrepared() {
        return mediaPlayStatePrepared;
    }

    public PreparingPlayState getMediaPlayStatePreparing() {
        return mediaPlayStatePreparing;
    }

    public StartedPlayState getMediaPlayStateStarted() {
        return mediaPlayStateStarted;
    }

    public StoppedMediaPlayState getMediaPlayStateStoped() {
        return mediaPlayStateStoped;
    }

    @Override
    public String getName() {
        return "ThunderMediaPlayer {" + id + "}";
    }

    public String getPlayingSongServerIp() {
        return currentSourceServerIp;
    }

    @Override
    public List<SurfaceFrameInfo> getSurfaceFrameList() {
        if (glView != null) {
            return glView.getSurfaceFrames();
        } else {
            return new ArrayList<>();
        }
    }

    public int getToneValue() {
        return toneValue;
    }

    /**
     * True only when the bound sub-player is a DualTrackPlayer or a FixedChannelPlayer; it is
     * false when none is bound.
     */
    public boolean isPlayAudio() {
        if (iThunderPlayer == null) {
            return false;
        }
        if (iThunderPlayer.iThunderPlayer == null) {
            return false;
        }
        if (iThunderPlayer.iThunderPlayer instanceof DualTrackPlayer
                || iThunderPlayer.iThunderPlayer instanceof FixedChannelPlayer) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        synchronized (eventID) {
            return super.isPlaying();
        }
    }

    public void notifyBufferUpdate(int percent) {
        // The check and the post happen under the same lock that stop uses to set the flag. A post
        // that wins the race lands before removeAllMessages and is purged; one that loses is
        // dropped.
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyBufferUpdate, return");
                return;
            }
            Message msg = handler.obtainMessage(EVENT_ON_BUFFERUPDATE);
            Bundle bundle = new Bundle();
            bundle.putInt("percent", percent);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public void notifyComplete() {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyComplete, return");
                return;
            }
            // Same stop guard as notifyBufferUpdate.
            handler.sendEmptyMessage(EVENT_ON_COMPLETE);
        }
    }

    public void notifyError(int what, int extra) {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyError, return");
                return;
            }

            // what and extra travel in the Bundle, and handleMessage reads them back for
            // doOnError.
            Message msg = handler.obtainMessage(EVENT_ON_ERROR);
            Bundle bundle = new Bundle();
            bundle.putInt("what", what);
            bundle.putInt("extra", extra);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public void notifyOnInfo(int what, int extra, String message) {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyOnInfo, return");
                return;
            }
            // A null message is stored as is and is passed on to the listener unchanged.
            Message msg = handler.obtainMessage(EVENT_ON_INFO);
            Bundle bundle = new Bundle();
            bundle.putInt("what", what);
            bundle.putInt("extra", extra);
            bundle.putString("msg", message);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public void notifyPrepared() {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyPrepared, return");
                return;
            }
            handler.sendEmptyMessage(EVENT_ON_PREPARED);
        }
    }

    @Override
    public void notifyRefreshSurface() {
        if (glView != null) {
            glView.notifyRefreshSurface();
        }
    }

    /**
     * 通知开始实际播放
     */
    public void notifyRunning() {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifyRunning, return");
                return;
            }
            handler.sendEmptyMessage(EVENT_ON_RUNNING);
        }
    }

    public void notifySeekComplete() {
        synchronized (isStopping) {
            if (isStopping.get()) {
                Logger.debug(TAG, "stopping on notifySeekComplete, return");
                return;
            }
            handler.sendEmptyMessage(EVENT_ON_SEEKCOMPLETE);
        }
    }

    /**
     * Unlike the other notify methods, this one ignores isStopping. If it is posted before stop's
     * purge, the stop event is removed too.
     */
    public void notifyStopped() {
        Logger.d("do stop");
        handler.sendEmptyMessage(EVENT_ON_STOPED);
    }

    /**
     * param is the JSON of the DownloadBean that setDataSource wrote, with bean.id set to that
     * call's eventID. An older id means a newer source, reset or stop has happened, so the answer
     * is dropped. An empty body or a non-LOCAL_OK code takes the error branch.
     */
    void onDownloadInfoGet(String key, String param, byte[] response, ThunderResponse code) {
        try {
            DownloadBean bean = objectMapper.readValue(param, DownloadBean.class);
            synchronized (eventID) {
                if (bean.id != eventID.get()) {
                    return;
                }
                // Decoded with the platform default charset; trimming keeps whitespace-only bodies
                // on the error path.
                String responseString = new String(response).trim();
                if (!TextUtils.isEmpty(responseString) && ThunderResponse.ThunderResponseCode.compareThunderResponse(code, ThunderResponse.ThunderResponseCode.LOCAL_OK)) {
                    DownloadInfo info = objectMapper.readValue(responseString, DownloadInfo.class);
                    // Logs the full info only at log level 999.
                    if (Logger.getLogLevel() == 999) {
                        Logger.debug(TAG, "get DownloadInfo  ==> " + info);
                    }

                    // Rewrites 200 to 0 before the URL is used.
                    if (info.getCode() == 200) {
                        info.setCode(0);
                        // 提供下载获取的URL
                        if (!TextUtils.isEmpty(info.url)) {

                            // 更新MediaSource
                            mediaSource.type = DataSourceBuilder.parseType(info.url);
                            // 边下边播时设置下载信息，否则重新创建MediaSource
                            if (bean.playWithDownload) {
                                // Play-while-download keeps the existing source object and adds
                                // the download details; otherwise a plain source is built for the
                                // URL.
                                mediaSource.setDownloadSource(info.url, bean, onCacheDownloadListener);
                            } else {
                                mediaSource = new MediaSource(info.url, mediaSource.type);
                            }
                            setDataSourceImmediate(mediaSource);

                            // Runs under the eventID lock already held; prepareAsync then
                            // re-records prepareId with the same value.
                            if (bean.id == prepareId) {
                                // 已对当前事件调用过prepareAsync时才执行
                                prepareAsync();
                            }
                        } else {
                            // 文件不存在
                            notifyError(MEDIA_ERROR_GET_DOWNLOAD_INFO, MEDIA_ERROR_SONG_REMOVED);
                        }
                    } else {
                        // 请求下载信息时的错误码
                        Logger.debug(getName(), "download server error code:" + info.getCode() + ", msg:" + info.getMsg());
                        // The server's own code is passed through as the error extra.
                        notifyError(MEDIA_ERROR_GET_DOWNLOAD_INFO, info.getCode());
                    }
                } else {
                    TextUtils.isEmpty(errorMap.get(code.getResponseCode()));
                    Logger.debug(getName(), "get download info error");
                    // The error what is the response type shifted down by 90001; for example, type
                    // 1 gives -90000, and the response code is the extra.
                    notifyError(code.getResponseType() - 90001, code.getResponseCode());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or playback exception, including a malformed param, is reported with extra
            // 0.
            notifyError(MEDIA_ERROR_GET_DOWNLOAD_INFO, 0);
        }
    }

    @Override
    public boolean pause() {
        synchronized (eventID) {
            return super.pause();
        }
    }

    @Override
    public void prepareAsync() {
        synchronized (eventID) {
            // prepareId is recorded before the early return, so a type 7 source that is still
            // waiting for download info counts as prepare-requested.
            prepareId = getEventID().get();
            // Both calls only affect the GL view; they run even when the source is missing or
            // still type 7.
            setClearWhenStop(isClearWhenStop);
            setDefaultBufferSize(bufWidth, bufHeight);
            // Type 7 has no playable URL yet, so onDownloadInfoGet calls this again once it has
            // one.
            if (mediaSource == null || mediaSource.type == 7) {
                return;
            }
            setAudioStreamType(audioStreamType);
            super.prepareAsync();
        }
    }

    @Override
    public void removeSurfaceFrame(SurfaceFrameInfo frame) {
        if (glView != null) {
            glView.removeSurfaceFrame(frame);
        }
    }

    @Override
    public void reset() {
        synchronized (eventID) {
            // Moves to a new generation, so any pending download answer is discarded.
            eventID.getAndIncrement();
            super.reset();
            if (glView != null) {
                glView.setDrawPaused(true);
            }
        }
    }

    @Override
    public void resume() {
        synchronized (eventID) {
            super.resume();
        }
    }

    @Override
    public void seek(long position) {
        synchronized (eventID) {
            super.seek(position);
        }
    }

    @Override
    public void setClearWhenStop(boolean clearWhenStop) {
        if (glView != null) {
            glView.setVisible(clearWhenStop);
        }
    }

    /**
     * The state is swapped before enter() runs, so code inside enter already sees the new current
     * state. Callers here hold the eventID lock.
     */
    public void setCurMediaPlayState(BaseMediaPlayState baseMediaPlayState) {
        Logger.debug(TAG, "change MediaPlayState : " + iThunderPlayer.getName() + "---> " + baseMediaPlayState.getName());
        this.iThunderPlayer = baseMediaPlayState;
        baseMediaPlayState.enter();
    }

    public void setCurrentSourceServerIp(String serverIp) {
        currentSourceServerIp = serverIp;
    }

    @Override
    public void setDataSource(final MediaSource source) {
        synchronized (eventID) {
            // mediaSource is set before the type check, so prepareAsync and onDownloadInfoGet see
            // the new source at once.
            mediaSource = source;
            long eId = eventID.incrementAndGet();
            if (source.type == 7) {
                final DownloadBean bean = source.getDownloadBean();
                // The new generation id goes into the bean, which is serialized as param and
                // checked when the answer arrives.
                bean.id = eId;
                // The request runs off the caller's thread and without the eventID lock; the
                // answer is delivered separately through onDownloadInfoGet.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (SnStatus.getInstance().isSnDisable()) {
                            // A disabled SN is reported as error (-90001, -30006) and no request
                            // is made.
                            notifyError(-90001, -30006);
                            return;
                        } else {
                            try {
                                String param = objectMapper.writeValueAsString(bean);
                                ThunderResponse response = NativeUtil.getInstance().requestDownloadInfo(ThunderMediaPlayer.this, source.getDownloadKey(), param);
                                // Only a local -3003 reply is reported here; other outcomes are
                                // left to the info callback.
                                if (response.getResponseType() == ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL && response.getResponseCode() == -3003) {
                                    notifyError(-90001, response.getResponseCode());
                                }
                            } catch (JsonProcessingException e) {
                                e.printStackTrace();
                                // A bean that cannot be serialized is reported as error (-90001,
                                // -5).
                                notifyError(-90001, -5);
                            }
                        }
                    }
                }).start();

            } else {
                setDataSourceImmediate(source);
            }
        }
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {
        if (glView != null) {
            glView.setDefaultBufferSize(width, height);
        }
    }

    @Override
    public void setFramesSurfaces(List<SurfaceFrameInfo> frames) {
        // With a GL view the frames go to it; otherwise they use the inherited handling, which
        // setDataSourceImmediate later pushes to the sub-player.
        if (glView != null) {
            glView.updateSurfaceFrames(frames);
        } else {
            super.setFramesSurfaces(frames);
        }
    }

    /**
     * The listener fields are read on the handler thread without locking.
     */
    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
        Logger.debug(getName(), "setOnBufferingUpdateListener");
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        Logger.debug(getName(), "OnCompletionListener");
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        Logger.debug(getName(), "setOnPreparedListener");
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnRunningListener(MediaReadyListener onRunningListener) {
        Logger.debug(getName(), "OnRunningListener");
        this.onRunningListener = onRunningListener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnStopListener(MediaStopListener onStopListener) {
        Logger.debug(getName(), "onStopListener");
        this.onStopListener = onStopListener;
    }

    @Override
    public void setSecondSurface(android.view.Surface surface, SurfaceHolder holder) {
        // With a GL view the previous second surface is detached when it is replaced, and a null
        // argument only detaches. The second surface is added with false and the main one with
        // true.
        synchronized (eventID) {
            // GL渲染, 在addSurface/removeSurface中处理
            if (glView == null) {
                super.setSecondSurface(surface, holder);
            } else {
                if (mSecondSurface != null && mSecondSurface != surface) {
                    glView.removeSurface(mSecondSurface);
                    mSecondSurface = null;
                }
                if (surface == null) {
                    return;
                }
                mSecondSurface = surface;
                glView.addSurface(surface, false);
            }
        }
    }

    @Override
    public void setSurface(android.view.Surface surface) {
        synchronized (eventID) {
            // GL渲染, 在addSurface/removeSurface中处理
            if (glView == null) {
                super.setSurface(surface);
            } else {
                if (this.surface != null && this.surface != surface) {
                    glView.removeSurface(this.surface);
                    this.surface = null;
                }
                if (surface == null) {
                    return;
                }
                this.surface = surface;
                glView.addSurface(surface, true);
            }
        }
    }

    @Override
    public int setTone(int toneValue) {
        synchronized (eventID) {
            // Stores and returns whatever super.setTone returns.
            return this.toneValue = super.setTone(toneValue);
        }
    }

    @Override
    public void setVolume(int volume) {
        synchronized (eventID) {
            super.setVolume(volume);
        }
    }

    @Override
    public void start() {
        synchronized (eventID) {
            // Set before super.start, so a running event produced by this start still fires
            // onMediaReady.
            isFirstRunning = true;
            super.start();
        }
    }

    @Override
    public void stop() {
        synchronized (eventID) {
            eventID.getAndIncrement();
            synchronized (isStopping) {
                isStopping.set(true);
            }
            // Removes queued events 1 through 8, so a prepared, completion or error event from
            // before the stop is never delivered.
            handler.removeAllMessages();
            // The URL is released before super.stop.
            if (mediaSource != null && mediaSource.getMediaUrl() != null) {
                mediaSource.getMediaUrl().release();
            }
            super.stop();
            // Cleared without the isStopping lock; notify calls made after this point post
            // normally again.
            isStopping.set(false);
            if (glView != null) {
                glView.setDrawPaused(true);
            }
        }
    }

    /**
     * data is reused between messages; it is touched only on the handler thread.
     */
    private class MessageHandler extends Handler {
        Bundle data;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Purges ids 1 to EVENT_NUM - 1, which covers every EVENT_ constant.
         */
        public void removeAllMessages() {
            for (int i = 1; i < EVENT_NUM; i++) {
                removeMessages(i);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Exceptions from listener callbacks are printed and swallowed, so the looper keeps
            // handling later events.
            try {
                switch (msg.what) {
                    case EVENT_ON_PREPARED:
                        doOnPrepared();
                        break;
                    case EVENT_ON_RUNNING:
                        doOnRunning();
                        break;
                    case EVENT_ON_STOPED:
                        doOnStop();
                        break;
                    case EVENT_ON_COMPLETE:
                        doOnCompletion();
                        break;
                    case EVENT_ON_ERROR:
                        data = msg.getData();
                        doOnError(data.getInt("what"), data.getInt("extra"));
                        break;
                    case EVENT_ON_SEEKCOMPLETE:
                        doOnSeekCompletion();
                        break;
                    case EVENT_ON_BUFFERUPDATE:
                        data = msg.getData();
                        doOnBufferUpdate(data.getInt("percent"));
                        break;
                    case EVENT_ON_INFO:
                        data = msg.getData();
                        doOnInfo(data.getInt("what"), data.getInt("extra"), data.getString("msg"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
