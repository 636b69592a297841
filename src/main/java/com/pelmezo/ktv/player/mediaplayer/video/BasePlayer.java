/*
 * Wraps one PlayerCore, chosen by a device code, behind IMediaPlayer. Most calls are forwarded
 * unchanged, while data-source setters first pass an authorization check and record their sources
 * for later logging. Core events arrive through callbacks registered in the constructor and are
 * relayed to whichever listeners are set, with the core's owner cast back to BasePlayer. A play
 * session runs from start() to stop(), error or completion, and at most one play log per start()
 * is uploaded on a background thread. Buffer-underload info events are collected per player and
 * handed, batched, to a listener through a handler thread shared by all instances.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.ktv.thunderjni.media.KtvPlayer.Rotation;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.android.stb.util.string.RegexUtil;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.CacheDownloadCallback;
import com.pelmezo.ktv.CompletionCallback;
import com.pelmezo.ktv.ErrorCallback;
import com.pelmezo.ktv.BufferingUpdateCallback;
import com.pelmezo.ktv.InfoCallback;
import com.pelmezo.ktv.LyricDecoder;
import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.PreparedCallback;
import com.pelmezo.ktv.RunningCallback;
import com.pelmezo.ktv.SeekCompleteCallback;
import com.pelmezo.ktv.StopCallback;
import com.pelmezo.ktv.jni.tools.NativeWindowHelper;
import com.pelmezo.player.playerjni.thunderapi.ThunderDecrypt;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback.NIOAudioCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipException;

   /**
    * Package-private; the core type is fixed by the device code given to the constructor, which is
    * where player is assigned.
    */
   class  BasePlayer implements IMediaPlayer {

    private static final String TAG = "BasePlayer";
    /**
     * Message code that reports a new underload event; the delayed dispatch messages use a
     * per-player code derived in CallbackHandler instead.
     */
    private static final int MSG_GOT_UNDERLOADED = 1;

    /**
     * Created once in the static initializer and shared by all instances, so underload aggregation
     * for every player runs on one thread.
     */
    private static CallbackHandler callbackHandler;
    protected PlayerCore player = null;
    /**
     * Default volume, passed to createPlayer (used by the dual-audio core) and re-sent by
     * setMute(false).
     */
    protected int volume = 90;
    private int decoderId = -1;

    /**
     * startTime and endTime hold wall-clock seconds, set by start() and uploadPlayLog(); a session
     * shorter than 10 of them is not logged.
     */
    private long startTime;
    private long endTime;
    private long position;
    private long fileSize;
    /**
     * The first entries of urls and names identify the song in the play log; setters may leave
     * urls empty or holding null, and the log then falls back to names.
     */
    private List<String> urls = new ArrayList<>();
    private List<String> names = new ArrayList<>();

    /**
     * True means no log is pending: it starts true so a stop before any start uploads nothing,
     * start() clears it, and uploadPlayLog() sets it back.
     */
    private AtomicBoolean uploaded = new AtomicBoolean(true);
    /**
     * Random per-instance id stamped on each underload event; reset() keeps it.
     */
    private String uuid;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnVideoRunningListener videoRunningListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnVideoStoppedListener videoStoppedListener;
    private IMediaPlayer.OnAudioCompleteListener audioCompleteListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private OnCacheDownloadListener cacheDownloadListener;

    private SurfaceListener surfaceListener = null;

    /**
     * Buffer of underload events, filled by recordUnderloadEvent and drained by
     * dispatchUnderloaded on the handler thread.
     */
    private final DataUnderloadedInfo underloadedInfo = new DataUnderloadedInfo();
    private OnDataUnderloadedListener dataUnderloadedListener = null;

    static {
        // Reading each Rotation constant forces that enum to be initialized along with this class.
        Rotation.rotation_0.getValue();
        Rotation.rotation_90.getValue();
        Rotation.rotation_180.getValue();
        Rotation.rotation_270.getValue();

        // One looper thread serves all players and is started before any instance exists.
        HandlerThread handlerThread = new HandlerThread("BasePlayer-CallbackHandler");
        handlerThread.start();
        callbackHandler = new CallbackHandler(handlerThread.getLooper());
    }

    /**
     * Two kinds of message arrive: MSG_GOT_UNDERLOADED for each new event, and a delayed
     * per-player message that triggers the actual dispatch.
     */
    private static class CallbackHandler extends Handler {

        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Do not handle msg.obj is not instanceOf BasePlayer
            if (!(msg.obj instanceof BasePlayer)) {
                return;
            }

            BasePlayer basePlayer = (BasePlayer) msg.obj;

            // Per-player message code, offset by 2 from the hash remainder; a hash code of 100,
            // for example, gives 102. The delayed dispatch message uses this code, so each player
            // schedules its own dispatch.
            int msgCode = basePlayer.hashCode() % (Integer.MAX_VALUE - 2) + 2;

            switch (msg.what) {
                case MSG_GOT_UNDERLOADED:
                    // Aggregate
                    if (hasMessages(msgCode)) {
                        return;
                    }

                    Message message = obtainMessage(msgCode, basePlayer);
                    // The 10000 ms delay is the aggregation window, opened by the first event
                    // after a dispatch.
                    sendMessageDelayed(message, 10000);
                    break;
                default:
                    // Any code other than MSG_GOT_UNDERLOADED is the delayed per-player message,
                    // so the batch is delivered here.
                    basePlayer.dispatchUnderloaded();
                    break;
            }
        }
    }

    /**
     * The order matters: the core must exist before callbacks can be set on it, and this is passed
     * as the owner so that callbacks can cast getOwner() back to BasePlayer.
     */
    public BasePlayer(int device, int decoderID, boolean isThunderIJK) {
        this.decoderId = decoderID;

        player = createPlayer(device, volume, decoderId, this, isThunderIJK);

        registerCallbacks();

        generateUuid();
    }

    /**
     * Converts origin plus size into Rect edges; (10, 20, 100, 50) sets left 10, top 20, right 110
     * and bottom 70.
     */
    static void setRect(Rect rect, int x, int y, int width, int height) {
        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;
    }

    /**
     * Called from the info callback only for 1701 or 1702, so event is always set; pts is the
     * current play position, and both the wall clock and uptime are kept.
     */
    private void recordUnderloadEvent(int what, int extra, String source) {

        DataUnderloadedInfo.DataUnderloadedEventInfo info = new DataUnderloadedInfo.DataUnderloadedEventInfo();
        // 1701 marks the start of an underload, 1702 its end
        switch (what) {
            case 1701:
                info.event = "start";
                break;
            case 1702:
                info.event = "end";
        }
        info.pts = getCurPosition();
        info.time = System.currentTimeMillis();
        info.uptime = SystemClock.uptimeMillis();
        info.url = source;
        info.uuid = uuid;

        underloadedInfo.add(info);

        // Send message, aggregate & dispatch
        Message message = callbackHandler.obtainMessage(MSG_GOT_UNDERLOADED, this);
        callbackHandler.sendMessage(message);
    }

    /**
     * Replaces any earlier sources with exactly one url/name pair, either of which may be null.
     */
    private void setSingleSource(String source, String params) {
        this.urls.clear();
        this.names.clear();
        this.urls.add(source);
        this.names.add(params);
    }

    /**
     * A null list leaves its side empty after the clear.
     */
    private void setSources(List<String> sources, List<String> params) {
        this.urls.clear();
        this.names.clear();
        if (sources != null) {
            this.urls.addAll(sources);
        }
        if (params != null) {
            this.names.addAll(params);
        }
    }

    /**
     * Gate for every data-source setter and changeBGVideo; on failure those callers return
     * silently without touching the core.
     */
    private boolean checkAuth() {
        ThunderAuth auth = ThunderAuth.getInstance();
        if (!auth.checkAuth()) {
            Logger.error(TAG, "Error! Auth in error or debug time out");

            return false;
        }

        return true;
    }

    /**
     * getAndSet consumes the pending flag even when a later check bails out, so a session rejected
     * as too short or invalid is never retried.
     */
    private void uploadPlayLog() {
        if (uploaded.getAndSet(true)) {
            Logger.debug(TAG, "not started or has uploaded");
            return;
        }
        endTime = System.currentTimeMillis() / 1000;

        // For example, a session started at second 1000 and stopped at 1005 lasts 5 seconds and is
        // skipped.
        if (endTime - startTime < 10) {
            Logger.debug(TAG, "played less than 10s");
            return;
        }

        String url1 = StringUtil.isListEmpty(urls) ? null : urls.get(0);
        final String url2 = StringUtil.isListEmpty(names) ? null : names.get(0);
        final String songNumber1 = RegexUtil.getSongNumber(url1);
        final String songNumber2 = RegexUtil.getSongNumber(url2);
        // Rejects when both identifiers are empty, or when any non-empty one yields no song number
        // from RegexUtil.
        if ((TextUtils.isEmpty(url1) && TextUtils.isEmpty(url2))
                || (!TextUtils.isEmpty(url1) && TextUtils.isEmpty(songNumber1))
                || (!TextUtils.isEmpty(url2) && TextUtils.isEmpty(songNumber2))) {
            Logger.debug(TAG, "url is invalid");
            return;
        }
        position = getCurPosition();

        // Fields are copied into finals because the upload runs later on its own thread, while
        // reset() or a new start() may overwrite them.
        final String firstUrl = url1;
        final long logStartTime = startTime;
        final long logEndTime = endTime;
        final long logPosition = position;
        final long logFileSize = fileSize;
        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.debug(TAG, "upload play log: " + (TextUtils.isEmpty(songNumber1) ? songNumber2 : songNumber1)
                        + "," + logStartTime + " to " + logEndTime + ", duration = " + logPosition + ", filesize = " + logFileSize);

                // Prefers the song number and url taken from urls, falling back to those taken
                // from names.
                ThunderAuth.getInstance().logPlay((TextUtils.isEmpty(songNumber1) ? songNumber2 : songNumber1),
                        "", logStartTime, logEndTime, (int) logPosition, logFileSize, TextUtils.isEmpty(firstUrl) ? url2 : firstUrl);
            }
        }).start();
    }

    private void generateUuid() {
        uuid = UUID.randomUUID().toString();
    }

    private void registerCallbacks() {
        player.setPreparedCallback(new PreparedCallback() {

            @Override
            public void onPrepared(PlayerCore vodPlayer) {
                // The position is sampled only when a prepared listener is set.
                if (preparedListener != null) {
                    position = getCurPosition();
                    preparedListener.onPrepared((BasePlayer) vodPlayer.getOwner());
                }
            }
        });
        player.setErrorCallback(new ErrorCallback() {

            @Override
            public boolean onError(PlayerCore vodPlayer, int what, int extra) {
                // The playing download params are cleared on every error, before the listener
                // check.
                DownloadController.setPlayingParams(null);
                if (errorListener != null) {
                    // The play log is uploaded only when an error listener is set; without one the
                    // callback returns false.
                    uploadPlayLog();
                    return errorListener.onError((BasePlayer) vodPlayer.getOwner(), what, extra);
                }
                return false;
            }
        });
        player.setRunningCallback(new RunningCallback() {

            @Override
            public void onRunning(PlayerCore vodPlayer) {
                if (videoRunningListener != null) {
                    videoRunningListener.onVideoRunning((BasePlayer) vodPlayer.getOwner());
                }
            }
        });

        player.setStopCallback(new StopCallback() {

            @Override
            public void onStop(PlayerCore vodPlayer) {
                if (videoStoppedListener != null) {
                    videoStoppedListener.onVideoStopped((BasePlayer) vodPlayer.getOwner());
                }
            }
        });

        player.setSeekCompleteCallback(new SeekCompleteCallback() {

            @Override
            public void onSeekComplete(PlayerCore vodPlayer) {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete((BasePlayer) vodPlayer.getOwner());
                }
            }
        });
        player.setCompletionCallback(new CompletionCallback() {

            @Override
            public void onCompletion(PlayerCore vodPlayer) {

                // As with errors, the download params are always cleared, but the play log is
                // uploaded only when a completion listener is present.
                DownloadController.setPlayingParams(null);

                if (completionListener != null) {
                    uploadPlayLog();
                    completionListener.onCompletion((BasePlayer) vodPlayer.getOwner());
                }
            }
        });
        player.setBufferingUpdateCallback(new BufferingUpdateCallback() {

            @Override
            public void onBufferingUpdate(PlayerCore vodPlayer, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate((BasePlayer) vodPlayer.getOwner(), percent);
                }
            }
        });

        player.setInfoCallback(new InfoCallback() {

            @Override
            public void onInfo(PlayerCore vodPlayer, int what, int extra, String source) {
                // Underload start (1701) and end (1702) go to the batch and never reach the info
                // listener.
                switch (what) {
                    case 1701:
                    case 1702:
                        recordUnderloadEvent(what, extra, source);
                        return;
                }

                if (infoListener != null) {
                    infoListener.onInfo((BasePlayer) vodPlayer.getOwner(), what, extra);
                }
            }
        });

        // Cache events carry no core, so they are forwarded with no owner.
        player.setCacheDownloadCallback(new CacheDownloadCallback() {

            @Override
            public void onCacheDownloadProgress(String video, int progress) {
                if (cacheDownloadListener != null) {
                    cacheDownloadListener.onCacheDownloadProgress(video, progress);
                }
            }

            @Override
            public void onCacheFileDownloaded(String video, String file, int cache_index) {
                if (cacheDownloadListener != null) {
                    cacheDownloadListener.onCacheFileDownloaded(video, file, cache_index);
                }
            }
        });
    }

    /**
     * Runs on the handler thread. Without a listener the buffer is emptied anyway, so events do
     * not pile up.
     */
    private void dispatchUnderloaded() {
        if (dataUnderloadedListener == null) {
            underloadedInfo.clear();
            return;
        }

        String message;
        // Serializing and clearing under the buffer's lock makes taking the batch and emptying it
        // one step.
        synchronized (underloadedInfo) {
            message = underloadedInfo.serialize();
            underloadedInfo.clear();
        }

        // An empty serialization sends nothing.
        if (!TextUtils.isEmpty(message)) {
            dataUnderloadedListener.onDataUnderloaded(message);
        }
    }

    @Override
    public void addSurfaceFrame(SurfaceFrameInfo frameInfo) {
        player.addSurfaceFrame(frameInfo);
    }

    /**
     * Device 0 builds a CommonPlayer, 1 a DualAudioPlayer fed the volume and decoder id, and 2 a
     * CommonPlayer or MediaCommonPlayer depending on isThunderIJK; any other code returns null.
     */
    PlayerCore createPlayer(int device, int volume, int decoderId, Object object, boolean isThunderIJK) {
        PlayerCore player = null;
        switch (device) {
            case 0:
                player = new CommonPlayer(false, isThunderIJK, object);
                break;
            case 1:
                player = new DualAudioPlayer(volume, decoderId, object);
                break;
            case 2:
                if (isThunderIJK) {
                    player = new CommonPlayer(true, isThunderIJK, object);
                } else {
                    player = new MediaCommonPlayer(true, isThunderIJK, object, decoderId);
                }
                break;
            default:
                break;
        }

        return player;
    }

    @Override
    public void changeBGVideo(String url) {
        if (!checkAuth()) return;

        player.changeBGVideo(url);
    }

    public void setScale(int scale, int scaleWidth, float scaleHeight) {
        player.setScale(scale, scaleWidth, scaleHeight);
    }

    /**
     * Immediately replays the stored TV and VGA rectangles with the flag true, so a new listener
     * sees the current layout; the listener must not be null.
     */
    void setSurfaceListener(SurfaceListener listener) {
        surfaceListener = listener;
        listener.onTVSurfaceChange(
                tvWindow.left, tvWindow.top, tvWindow.width(), tvWindow.height(), true);
        listener.onVGASurfaceChange(
                vgaWindow.left, vgaWindow.top, vgaWindow.width(), vgaWindow.height(), true);
    }

    @Override
    public byte[] getAudioLyrics() {
        return player.getAudioLyrics();
    }

    @Override
    public int getAudioStreamCount() {
        return player.getAudioStreamCount();
    }

    @Override
    public long getCurPosition() {
        return player.getCurPosition();
    }

    @Override
    public int getDecoderID() {
        return decoderId;
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean getIsLoop() {
        return player.getIsLoop();
    }

    /**
     * Tries the compressed decoder first. A ZipException means the data is plain, and in that
     * case, or on any other failure, the core's own string is returned. Null raw data returns null
     * with no fallback.
     */
    @Override
    public String getLyricString() {
        byte[] data = player.getAudioLyrics();
        if (data == null) {
            return null;
        }

        try {
            return LyricDecoder.decode(data);
        } catch (ZipException ze) {
            Logger.debug(TAG, "lyric is common format");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return player.getLyricString();
    }

    @Override
    public int getPlayerID() {
        return player.getPlayerID();
    }

    @Override
    public String getPlayingSongServerIp() {
        if (player != null) {
            Logger.debug(TAG, " onPlayerVideoPrepared " + player.getPlayingSongServerIp());
            return player.getPlayingSongServerIp();
        }
        return null;
    }

    @Override
    public List<SurfaceFrameInfo> getSurfaceFrameList() {
        return player.getSurfaceFrameList();
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void hideDreamLand() {
        player.hideDreamLand();
    }

    @Override
    public boolean isMute() {
        return player.isMute();
    }

    @Override
    public boolean isPaused() {
        return player.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isPlayingAudio() {
        return player.isAudioPlayer();
    }

    @Override
    public boolean isSongCanChangeAudioChannel() {
        // A core that is not an audio player always reports true.
        return this.player.isAudioPlayer() ? player.canChangeAudioChannel() : true;
    }

    @Override
    public boolean isVideoRunning() {
        return player.isVideoRunning();
    }

    public void setDisplayEnabled(boolean enable) {
        ThunderDecrypt.setCpuOptimize(enable);
    }

    public void setAudioMode(boolean enable, int mode) {
        player.setAudioMode(enable, mode);
    }

    @Override
    public void notifyRefreshSurface() {
        player.notifyRefreshSurface();
    }

    public void setAudioEnabled(boolean enable) {
        player.setAudioEnabled(enable);
    }

    @Override
    public boolean pause() {
        return player.pause();
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    @Override
    public void removeFrameSurfaces() {
        player.removeFrameSurfaces();
    }

    @Override
    public void removeSurfaceFrame(SurfaceFrameInfo frameInfo) {
        player.removeSurfaceFrame(frameInfo);
    }

    /**
     * Clears the session so that a later stop() uploads nothing until start() runs again; the uuid
     * and listeners survive.
     */
    @Override
    public void reset() {
        player.reset();
        urls.clear();
        names.clear();
        fileSize = 0;
        position = endTime = startTime = 0;
        uploaded.set(true);
    }

    @Override
    public void resume() {
        player.resume();
    }

    @Override
    public void seek(float f) {

        player.seek(f);
    }

    @Override
    public boolean selectAudioStream(int stream) {
        Logger.debug(TAG, "selectAudioStream:" + stream);
        return player.selectAudioStream(stream);
    }

    @Override
    public boolean setAudioChannelMode(int channel) {
        Logger.debug(TAG, "setAudioChannelMode:" + channel);
        return player.setAudioChannelMode(channel);
    }

    @Override
    public void setAudioRemoteSampleRate(int rate) {
        player.setAudioRemoteSampleRate(rate);
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    @Override
    public void setClearWhenStop(boolean ifclear) {
        player.setClearWhenStop(ifclear);
    }

    @Override
    public void setDataSource(ArrayList<String> nodes) {
        // The node list is recorded as names with urls left empty, so the play log identifies the
        // song from the first node.
        if (!checkAuth()) return;

        player.setDataSource(nodes);
        setSources(null, nodes);
    }

    @Override
    public void setDataSourceUrl(String nodeurl) {
        // Records no sources, so the play log uses whatever lists an earlier setter left, or is
        // skipped as invalid if they are empty.
        if (!checkAuth()) return;

        player.setDataSourceUrl(nodeurl);
    }

    @Override
    public void setDefaultBufferSize(int width, int height) {

        player.setDefaultBufferSize(width, height);
    }

    @Override
    public boolean setIsLoop(boolean ifsetloop) {
        return player.setIsLoop(ifsetloop);
    }

    @Override
    public boolean setMute(boolean ifmute) {
        if (!ifmute) {
            // Unmuting first re-sends the stored volume so the core resumes at it.
            setVolume(getVolume());
        }
        return player.setMute(ifmute);
    }

    @Override
    public void setNIOAudioCallback(boolean enable, NIOAudioCallback callback) {
        player.setNIOAudioCallback(enable, callback);
    }

    @Override
    public void setOnAudioCompleteListener(OnAudioCompleteListener listener) {
        this.audioCompleteListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setOnCacheDownloadListener(OnCacheDownloadListener listener) {
        this.cacheDownloadListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnDataUnderloadedListener(OnDataUnderloadedListener listener) {
        dataUnderloadedListener = listener;

    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoRunningListener(OnVideoRunningListener listener) {
        this.videoRunningListener = listener;
    }

    @Override
    public void setOnVideoStoppedListener(OnVideoStoppedListener listener) {
        this.videoStoppedListener = listener;
    }

    @Override
    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    @Override
    public void setSurface(Surface surface) {
        setSurface(0, 0, surface);
    }

    /**
     * toneValue is cached so start() can send it again. tvWindow is set by setTVWindow and
     * vgaWindow only by setSurface, and both are replayed to a new SurfaceListener.
     */
    private int toneValue = 0;
    private Rect tvWindow = new Rect(0, 0, 0, 0);
    private Rect vgaWindow = new Rect(0, 0, 0, 0);

    @Override
    public void setTVWindow(
            int x, int y, int width, int height, boolean ignoreAudio, int algo, int effect) {
        // The rect is stored before forwarding so setSurfaceListener can replay it.
        setRect(tvWindow, x, y, width, height);

        player.setTVWindow(x, y, width, height, ignoreAudio, algo, effect);

        if (surfaceListener != null) {
            surfaceListener.onTVSurfaceChange(x, y, width, height, ignoreAudio);
        }
    }

    @Override
    public void setTinyAlsaOpen(boolean enable) {
        Logger.debug(TAG, "setTinyAlsaInfo:" + enable);
        player.setTinyAlsaOpen(enable);
    }

    @Override
    public void setToneValue(int value) {
        player.setToneValue(value);
        toneValue = value;
    }

    @Override
    public void setVGAWindow(int x, int y, int width, int height, boolean ignoreAudio, int algo, int effect) {
        // Forwards only; vgaWindow and the surface listener are left untouched here.
        player.setVGAWindow(x, y, width, height, ignoreAudio, algo, effect);
    }

    @Override
    public void setVideoDelayTime(int delayTime) {
        player.setVideoDelayTime(delayTime);
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        player.setVolume(volume);
    }

    @Override
    public void showDreamLand(String url) {

        player.showDreamLand(url);
    }

    @Override
    public void showFrameSurfaces(List<SurfaceFrameInfo> frames) {
        player.showFrameSurfaces(frames);
    }

    @Override
    public void start() {
        // Opens a session: the log becomes pending and the start second is recorded before the
        // core starts.
        uploaded.set(false);
        startTime = System.currentTimeMillis() / 1000;

        player.start();

        // The cached tone is sent again after the core has started.
        player.setToneValue(toneValue);
    }

    @Override
    public void stop() {

        DownloadController.setPlayingParams(null);

        // Uploaded before the core stops, so getCurPosition still reports the position reached.
        uploadPlayLog();

        player.stop();
    }

    @Override
    public void setSurface(int engineWidth, int engineHeight, Surface surface) {
        // engineWidth and engineHeight become the rect's left and top; the size comes from the
        // surface itself.
        player.setSurface(surface);

        Rect windowRect = NativeWindowHelper.getSurfaceSize(surface);
        int windowWidth = windowRect.width();
        int windowHeight = windowRect.height();
        // Visible only for a non-null surface with both dimensions non-zero; a 1920x0 window, for
        // example, reports false.
        boolean visible = (surface != null) && (windowWidth != 0) && (windowHeight != 0);

        setRect(vgaWindow, engineWidth, engineHeight, windowWidth, windowHeight);

        if (surfaceListener != null) {
            surfaceListener.onVGASurfaceChange(
                    engineWidth,
                    engineHeight,
                    windowWidth,
                    windowHeight,
                    visible);
        }
    }

    @Override
    public void setDataSource(ArrayList<String> urls, ArrayList<String> params, int[] indexes) {
        if (!checkAuth()) return;

        player.setDataSource(urls, params, indexes);
        setSources(urls, params);
    }

    @Override
	public void setDataSource(String source) {
		if (!checkAuth()) return;

		player.setDataSource(source);
		// Stored as the name with a null url, so the play log identifies the song from this
		// source.
		setSingleSource(null, source);
	}

    @Override
    public void setDataSource(String source, String params) {
        if (!checkAuth()) return;

        player.setDataSource(source, params);
        setSingleSource(source, params);
    }

    @Override
    public void setDataSource(int type, String source) {
        if (!checkAuth()) return;

        // Like setDataSourceUrl, this records no sources.
        player.setDataSource(type, source);
    }

    @Override
    public void setDataSource(String params, DownloadBean bean) throws Exception {
        // An unauthorized SDK throws, while a failed checkAuth returns silently; the download
        // directory is checked only after both pass.
        if (!PlayerAuthUtils.isAuthorized()) {
            throw new Exception("The current SDK does not support it, please replace the SDK!");
        }

        if (!checkAuth()) {
            return;
        }

        if (TextUtils.isEmpty(bean.downloadDir)) {
            throw new Exception("Download dir is empty, Please set!");
        }

        player.setDataSource(params, bean);

        // With play-with-download, params is parsed as JSON into DownloadParams and marked as
        // playing, and any controller already downloading the same params is stopped; parse or
        // lookup failures are printed, and the core keeps the source.
        if (bean.playWithDownload) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                DownloadParams downloadParams = mapper.readValue(params, DownloadParams.class);

                DownloadController.setPlayingParams(downloadParams);
                DownloadController controller = DownloadController.getDownloadController(downloadParams);
                if ((controller != null) && controller.isDownloading()) {
                    controller.stop();
                    Logger.warn(TAG, downloadParams + " is already downloading, but is play with download, stop downloading");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both methods receive origin and size. The boolean carries ignoreAudio for TV changes,
     * visibility for VGA changes from setSurface, and true on replay.
     */
    public interface SurfaceListener {

        void onTVSurfaceChange(int x, int y, int width, int height, boolean ignore);
        
        void onVGASurfaceChange(int x, int y, int width, int height, boolean ignore);
    }
}
