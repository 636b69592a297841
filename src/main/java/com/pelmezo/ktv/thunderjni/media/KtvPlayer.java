/*
 * Wraps a native karaoke media player. Each instance creates one native player through
 * PlayerCreate, keeps its integer handle in PlayerID, and forwards data-source, window, volume and
 * audio-channel calls to the matching native methods. Native code reports events through the
 * static postEventFromNative callback, which posts each one to a per-instance HandlerThread where
 * PlayerEventHandler calls the registered listeners. The eventId counter is advanced by stop,
 * reset, playback completion and every reported error, and prepared handling snapshots it to match
 * asynchronous duration lookups. Static settings such as mix mode and the HTTP cache size reach
 * native code when native_init runs; setAudioFixedChannelMode also applies immediately if
 * native_init has already run.
 */
package com.pelmezo.ktv.thunderjni.media;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.http.UrlParse;
import com.pelmezo.android.stb.util.interfaces.AduioInfo;
import com.pelmezo.android.stb.util.interfaces.PushMsgtoAudioTrackPlayerListener;
import com.pelmezo.android.stb.util.interfaces.VideoWindow;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.SongInfoFetcher;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one native player handle plus Java-side copies of its volume, audio channel, window
 * geometry, climax points, per-stream audio info and lyric bytes; most of these copies change only
 * through the matching setters or event messages and are not read back from native code.
 */
@SuppressWarnings("JniMissingFunction")
public class KtvPlayer {

    /**
     * Declares no methods; objects passed to setICurPlayerStatus are only appended to
     * mCurPlayerStatus.
     */
    public interface PlayerStatusListener {

    }

    /**
     * Log tag passed to every Logger call in this class and in the event handler.
     */
    private String TAG = KtvPlayer.class.getSimpleName();
    /**
     * Grows by one entry per setICurPlayerStatus call; duplicates are kept and nothing removes
     * entries.
     */
    private List<PlayerStatusListener> mCurPlayerStatus = new ArrayList<>();

    /**
     * Becomes true inside native_init; setAudioFixedChannelMode checks it to decide whether the
     * mix mode can be pushed to native code right away.
     */
    private static boolean isInit = false;

    /**
     * Player types given to PlayerCreate; only KTVPLAYER_TYPE_VIDEO makes initPlayer set an
     * initial window and volume, and isPlayVideo/isPlayAudio compare the native type against these
     * values.
     */
    public static final int KTVPLAYER_TYPE_NONE = 0;
    public static final int KTVPLAYER_TYPE_VIDEO = 1;
    public static final int KTVPLAYER_TYPE_AUDIO = 2;

    /**
     * Selects how setDataSourceAudio(int, String) encodes its project name; any other value sends
     * a null tag to native code.
     */
    public static final int AUDIOTYPE_LOCAL = 0;
    public static final int AUDIOTYPE_NET = 1;

    /**
     * setDataSourceNet derives this from the URL prefix and sends -1 when the URL starts with
     * neither "http" nor "rtsp".
     */
    public static final int NETVIDEO_SOURCETYPE_HTTP = 0;
    public static final int NETVIDEO_SOURCETYPE_RTSP = 1;

    /**
     * Channel layouts; AUDIO_CHANNEL_STEREO is the initial audioChannel, and
     * AUDIO_CHANNEL_STEREO_MIX as the fixed mode is the only value that turns native mixing on.
     */
    public static final int AUDIO_CHANNEL_STEREO = 0;
    public static final int AUDIO_CHANNEL_LEFT = 1;
    public static final int AUDIO_CHANNEL_RIGHT = 2;
    public static final int AUDIO_CHANNEL_STEREO_MIX = 3;

    /**
     * Range types accepted by getDisplayRange and setDisplayRange.
     */
    public static final int HDMI_RANGE_TYPE = 0;
    public static final int CVBS_RANGE_TYPE = 1;

    public static final int KTVPLAYER_AUDIOCHANNEL_STATUS_ORIGINAL = 0;
    public static final int KTVPLAYER_AUDIOCHANNEL_STATUS_ACCOMPANY = 1;
    public static final int KTVPLAYER_AUDIOCHANNEL_STATUS_RANDOM = 2;
    public static final int KTVPLAYER_AUDIOCHANNEL_STATUS_DAOCHANG = 3;

    /**
     * Camera types passed unchanged to setDataSourceCamera.
     */
    public static final int CAMERATYPE_USB = 0;
    public static final int CAMERATYPE_HDMI = 1;

    /**
     * Shared by all instances; setMixAudioInner only tests whether it equals
     * AUDIO_CHANNEL_STEREO_MIX.
     */
    private static int fixedAudioChannelMode = 0;

    //KtvPlayer 错误事件
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    /**
     * Has the same value as MEDIA_ERROR_UNKNOWN (1); prepare and prepareAsync send it as both what
     * and extra when the native call returns a negative result.
     */
    public static final int MEDIA_ERROR_PREPAREASYNC = 1;
    public static final int MEDIA_ERROR_PLAYING = 2;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /**
     * Framework-style extra codes; MEDIA_ERROR_TIMED_OUT and EXTRA_ERROR_USB_STOP are both -110,
     * so an extra of -110 matches either constant.
     */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    public static final int MEDIA_ERROR_IO = -1004;
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;

    //一些扩展错误
    public static final int EXTRA_ERROR_UNKNOW = -101;
    public static final int EXTRA_ERROR_NOSONG = -102;
    public static final int EXTRA_ERROR_NET = -103;
    public static final int EXTRA_ERROR_RECORD = -104;
    public static final int EXTRA_ERROR_RECORDPLAY = -105;
    public static final int EXTRA_ERROR_LOCAL_AUDIO = -106;
    public static final int EXTRA_ERROR_NET_AUDIO = -107;
    public static final int EXTRA_ERROR_USB_OPEN = -108;
    public static final int EXTRA_ERROR_USB_START = -109;
    public static final int EXTRA_ERROR_USB_STOP = -110;
    public static final int EXTRA_ERROR_USB_CLOSE = -111;
    public static final int EXTRA_ERROR_HDMI_OPEN = -112;
    public static final int EXTRA_ERROR_HDMI_START = -113;
    public static final int EXTRA_ERROR_HDMI_STOP = -114;
    public static final int EXTRA_ERROR_HDMI_CLOSE = -115;

    //KtvPlayer 事件类型
    private static final int MEDIA_NOP = 0;
    /**
     * Event codes that native code passes as "what" to postEventFromNative; PlayerEventHandler
     * switches on them and logs any other value as unknown.
     */
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_STARTED = 6;
    private static final int MEDIA_PAUSED = 7;
    private static final int MEDIA_STOPPED = 8;
    private static final int MEDIA_SKIPPED = 9;
    private static final int MEDIA_VIDEO_RUNNING = 10;
    /**
     * MEDIA_AUDIO_COMPLETE is handled by falling through into the MEDIA_ERROR branch.
     */
    private static final int MEDIA_AUDIO_COMPLETE = 20;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_SUBTITLE_DATA = 201;
    private static final int MEDIA_INFO_DATA_UNDERLOADED = 1701;
    private static final int MEDIA_INFO_DATA_LOADED = 1702;
    /**
     * These three carry payloads in msg.obj: a JSON string describing the audio streams, a byte
     * chunk for the stream index in arg1, and the lyric bytes.
     */
    private static final int MEDIA_AUDIOPREPARED = 300;
    private static final int MEDIA_AUDIOWRITEDATA = 301;
    private static final int MEDIA_AUDIOLYRICBUFFER = 302;

    /**
     * Shared across instances to give each handler thread a distinct name; the first player's
     * thread is "KtvPlayer1", the second "KtvPlayer2".
     */
    private static AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * Zero means no size was configured; setHttpMaxCacheSizeInner sends it to native code only
     * when it is greater than zero.
     */
    private static int maxHttpCacheSize = 0;
    /**
     * Handle returned by PlayerCreate; every per-player native call takes it as its first
     * argument.
     */
    private int PlayerID;
    /**
     * Set only by the three-argument constructor and returned unchanged by getContext.
     */
    private Object mContext;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoStoppedListener mOnVideoStoppedLisener;
    private OnVideoRunningListener mOnVideoRunningLisener;
    private OnAudioCompleteListener mOnAudioCompleteListener;
    private OnInfoListener onInfoListener;
    /**
     * Stays null only when no looper can be found; postEventFromNative then drops every event for
     * this player.
     */
    private PlayerEventHandler mEventHandler;
    private HandlerThread handlerThread;
    /**
     * The decoderType given at construction (-1 from the default constructors); the audio stream
     * selection natives take it together with PlayerID.
     */
    private int decoderID;
    /**
     * Used both as the starting volume and as the upper cap in setAudioVolume.
     */
    private final int defaultVol = 90;
    /**
     * Generation counter. MEDIA_PREPARED snapshots it and passes the snapshot to SongInfoFetcher;
     * stop, reset, playback completion and the wrapped error listener advance it so later
     * snapshots differ from earlier ones.
     */
    private AtomicLong eventId = new AtomicLong(0);
    /**
     * -1 means no cached duration, in which case getDuration asks native code; a successful
     * song-info lookup fills it, and stop and reset set it back to -1.
     */
    private long duration = -1;
    private int volume;
    /**
     * Holds up to five climax points copied from the setDataSource overloads; only index 0 is read
     * here, as a seek target divided by 10000 (35000 becomes seek(3.5f)), and reset fills it with
     * zeros.
     */
    public int[] iClimaxPoint = new int[5];
    /**
     * Last channel requested through setAudioChannel; it is stored whatever the native call
     * returns.
     */
    private int audioChannel = AUDIO_CHANNEL_STEREO;
    private int playerType;
    /**
     * Java copies of the VGA and TV window geometry; the setters write all fields before calling
     * native code, and updateVGAWindow/updateTVWindow resend the stored values.
     */
    protected VideoWindow VGAWindow;
    protected VideoWindow TVWindow;
    /**
     * Written on the handler thread by MEDIA_AUDIOLYRICBUFFER and read by
     * getLyricString/getAudioLyrics on caller threads.
     */
    private LyricHolder audioLyric;
    /**
     * Rebuilt from JSON on MEDIA_AUDIOPREPARED; list position is the stream index that
     * MEDIA_AUDIOWRITEDATA carries in arg1.
     */
    private List<AduioInfo> aduioInfos;

    /**
     * Creates a video player with volume 90 and decoder type -1.
     */
    public KtvPlayer() {
        initPlayer(KTVPLAYER_TYPE_VIDEO);
    }

    /**
     * Creates a video player at the given volume with decoder type -1.
     */
    public KtvPlayer(int vol) {
        initPlayer(vol, KTVPLAYER_TYPE_VIDEO, -1);
    }

    /**
     * Stores the context only after initPlayer has already created the native player.
     */
    public KtvPlayer(int vol, int decoderType, Object context) {
        initPlayer(vol, KTVPLAYER_TYPE_VIDEO, decoderType);
        this.mContext = context;
    }

    /**
     * Uses volume 90; for types other than KTVPLAYER_TYPE_VIDEO no initial window or volume is
     * sent to native code.
     */
    public KtvPlayer(int type, int decoderType) {
        initPlayer(defaultVol, type, decoderType);
    }


    /**
     * Applies globally to native audio output, not to one player instance.
     */
    public static void setAudioPassThrough(boolean bPassThrough) {
        _setAudioPassThrough(bPassThrough);
    }

    /**
     * Before native_init the mode is only stored and native_init applies it; after native_init it
     * is applied at once, so either call order ends with native code using the last mode.
     */
    public static void setAudioFixedChannelMode(int mode) {
        fixedAudioChannelMode = mode;
        if(isInit){
            setMixAudioInner();
        }
    }


    /**
     * Running total of byte lengths of audio chunks delivered by MEDIA_AUDIOWRITEDATA;
     * prepareAsync sets it back to zero.
     */
    int wavsize = 0;

    /**
     * Runs on the player's handler thread, so every listener callback below is made on that thread
     * rather than on the native thread that produced the event.
     */
    private class PlayerEventHandler extends Handler {
        /**
         * True between a climax-point seek triggered by MEDIA_VIDEO_RUNNING and its
         * MEDIA_SEEK_COMPLETE, so that completion is reported as video running instead of seek
         * complete.
         */
        boolean seekStarted = false;
        private KtvPlayer owner;

        public PlayerEventHandler(KtvPlayer player, Looper looper) {
            super(looper);
            this.owner = player;
        }

        @Override
        public void handleMessage(Message msg) {
            // Audio write-data messages carry byte chunks and are left out of the per-message log
            // line.
            if (msg.what != MEDIA_AUDIOWRITEDATA) {
                Logger.info(TAG, "msg (" + msg.what + "," + msg.arg1 + "," + msg.arg2 + ")");
            }
            // Records whether the error listener reported the error as handled; when it stays
            // false, onCompletion is also called.
            boolean bHandler = false;
            switch (msg.what) {
                case MEDIA_NOP: // interface test message - ignore
                    break;
                case MEDIA_PREPARED:
                    // Locks the same monitor as stop(), so taking the eventId snapshot cannot
                    // interleave with stop's increment and native stop.
                    synchronized (KtvPlayer.this) {
                        long id = eventId.get();
                        Logger.debug(TAG, "eventId = " + id);
                        // A null obj means no lookup is needed and the prepared listener is called
                        // directly, leaving duration unchanged.
                        String url = (String) msg.obj;

                        if (url == null) {
                            if (mOnPreparedListener != null)
                                mOnPreparedListener.onPrepared(owner);
                        } else {
                            // Asynchronous lookup keyed by the snapshot id; onSongInfo stores the
                            // duration and reports prepared only when its eventId argument equals
                            // that snapshot, otherwise it just logs a warning.
                            SongInfoFetcher.fetch(url, new SongInfoFetcher.SongInfoCallback() {
                                @Override
                                public void onSongInfo(long duration, long eventId) {
                                    if (eventId == id) {
                                        KtvPlayer.this.duration = duration;
                                        Logger.debug(TAG, "duration = " + duration + ", eventId = " + id);
                                        if (mOnPreparedListener != null)
                                            mOnPreparedListener.onPrepared(owner);
                                    } else {
                                        Logger.warn(TAG, "OnPrepared, but eventId != id");
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    // A failed lookup is reported as error (MEDIA_ERROR_UNKNOWN,
                                    // 0); this path calls only the error listener, not
                                    // onCompletion as the MEDIA_ERROR branch does.
                                    if (mOnErrorListener != null) {
                                        mOnErrorListener.onError(owner, MEDIA_ERROR_UNKNOWN, MEDIA_NOP);
                                    }
                                }
                            }, id);
                        }
                        Logger.debug(TAG, "received onPrepared event!>>>>>>>>>>>>>>>>>>>>>>>");
                    }
                    return;
                case MEDIA_PLAYBACK_COMPLETE:
                    // Advances the generation before listeners run, so any snapshot taken for the
                    // finished song no longer equals the counter.
                    eventId.incrementAndGet();
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(owner);
                    }
                    // Forwards the completion message to each audio stream that has a push
                    // listener registered.
                    if (aduioInfos.size() > 0) {
                        for (AduioInfo aduioInfo : aduioInfos) {
                            if (aduioInfo.pushMsgtoAudioTrackPlayerListener != null) {
                                aduioInfo.pushMsgtoAudioTrackPlayerListener.pushMsgtoAudioTrackPlayer(msg);
                            }
                        }
                    }
                    Logger.debug(TAG, "received onCompletion event!>>>>>>>>>>>>>>>>>>>>>>>");
                    return;
                case MEDIA_STOPPED:
                    if (mOnVideoStoppedLisener != null) {
                        mOnVideoStoppedLisener.onVideoStopped(owner);
                    }
                    break;
                case MEDIA_VIDEO_RUNNING:
                    // With a climax point set, playback first jumps to it and onVideoRunning is
                    // delayed until the matching MEDIA_SEEK_COMPLETE; without one, running is
                    // reported at once.
                    if (iClimaxPoint[0] != 0) {
                        float tmp = (float) iClimaxPoint[0] / 10000;
                        Logger.debug(TAG, "seek !start : >>>>>>>>>>>>>>>>>>>>>>>" + tmp);

                        seek(tmp);
                        seekStarted = true;
                    } else {
                        if (mOnVideoRunningLisener != null) {
                            mOnVideoRunningLisener.onVideoRunning(owner);
                        }
                    }
                    break;
                // Has no break, so an audio-complete event continues into MEDIA_ERROR and reaches
                // onError with its own arg1/arg2, possibly followed by onCompletion.
                case MEDIA_AUDIO_COMPLETE:
                    if (mOnAudioCompleteListener != null) {

                    }
                    // no break: handled like MEDIA_ERROR
                case MEDIA_ERROR:
                    Logger.error(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    bHandler = false;
                    if (mOnErrorListener != null) {
                        bHandler = mOnErrorListener.onError(owner, msg.arg1, msg.arg2);
                    }
                    // onCompletion runs only when no error listener is set or the listener returns
                    // false; returning true suppresses it.
                    if (mOnCompletionListener != null && !bHandler)
                        mOnCompletionListener.onCompletion(owner);

                    return;

                case MEDIA_SEEK_COMPLETE:
                    Logger.debug(TAG, "received MEDIA_SEEK_COMPLETE event!>>>>>>>>>>>>>>>>>>>>>>>");
                    // Only the seek started for the climax point is turned into onVideoRunning;
                    // every other seek completion goes to the seek-complete listener.
                    if (iClimaxPoint[0] != 0 && seekStarted) {
                        seekStarted = false;
                        if (mOnVideoRunningLisener != null)
                            mOnVideoRunningLisener.onVideoRunning(owner);

                    } else if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(owner);
                    }
                    break;
                case MEDIA_INFO_DATA_UNDERLOADED:
                case MEDIA_INFO_DATA_LOADED:
                    if (onInfoListener != null) {
                        // Passes msg.what, arg2 and obj cast to String; arg1 is not forwarded.
                        onInfoListener.onInfo(owner, msg.what, msg.arg2, (String) msg.obj);
                    }
                    return;
                case MEDIA_AUDIOPREPARED:
                    // Replaces the whole stream list; a null payload leaves it empty.
                    getAudioInfobyJson((String) msg.obj);
                    return;
                case MEDIA_AUDIOLYRICBUFFER:
                    // A null payload clears the stored lyrics; the log line decodes the bytes with
                    // the platform default charset, not GB18030.
                    audioLyric.setLyricBytes((byte[]) msg.obj);
                    if (audioLyric.getLyricBytes() != null) {
                        Logger.info(TAG, "MEDIA_AUDIOLYRICBUFFER  length " + audioLyric.getLyricBytes().length +
                                "    " + new String(audioLyric.getLyricBytes()));
                    }
                    return;

                case MEDIA_AUDIOWRITEDATA:
                    // The loop only acts where i equals arg1, so an arg1 outside 0..size-1 drops
                    // the chunk without counting it in wavsize.
                    if (!aduioInfos.isEmpty()) {
                        for (int i = 0; i < aduioInfos.size(); i++) {
                            if (i == msg.arg1) {
                                byte[] data = (byte[]) msg.obj;
                                wavsize += data.length;
                                PushMsgtoAudioTrackPlayerListener pushMsgtoAudioTrackPlayerListener = aduioInfos.get(i).pushMsgtoAudioTrackPlayerListener;
                                if (pushMsgtoAudioTrackPlayerListener != null)
                                    pushMsgtoAudioTrackPlayerListener.pushMsgtoAudioTrackPlayer(msg);
                            }
                        }

                    }
                    return;
                default:
                    Logger.error(TAG, "Unknown message type " + msg.what);
                    return;
            }

        }
    }

    /**
     * when the video stop is event,the lisenter is called
     */
    public interface OnVideoStoppedListener {
        /**
         * when the video is stopped,call back
         *
         * @param mp
         */
        void onVideoStopped(KtvPlayer mp);
    }

    /**
     * when the video running is event,the lisenter is called
     */
    public interface OnVideoRunningListener {
        /**
         * when the video is running,call back
         *
         * @param mp the player
         */
        void onVideoRunning(KtvPlayer mp);
    }

    /**
     * when the video completion event,the result is time out in or error,the error method 's parameter player is this
     */
    public interface OnCompletionListener {
        /**
         * when the completion event is occur, the event handle
         *
         * @param mp the player object
         */
        void onCompletion(KtvPlayer mp);
    }

    /**
     * listener for the audio complete event; it declares no callback
     */
    public interface OnAudioCompleteListener {
    }

    /**
     * when the player has an error,and this is called
     */
    public interface OnErrorListener {
        /**
         * when buffer error occur,this is called to handle the event.
         *
         * @param mp
         * @param what  1-->MEDIA_ERROR_UNKNOWN,100-->MEDIA_ERROR_SERVER_DIED
         * @param extra -110-->MEDIA_ERROR_TIMED_OUT   -1004-->MEDIA_ERROR_IO
         * @return
         */
        boolean onError(KtvPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        /**
         * when the player has a info, ,this is called to handle the event.
         *
         * @param mp
         * @param what
         * @param extra
         * @param msg
         */
        void onInfo(KtvPlayer mp, int what, int extra, String msg);
    }

    /**
     * when the player's prepared,this is called
     */
    public interface OnPreparedListener {
        /**
         * when the event is ready,this is handled
         *
         * @param player
         */
        void onPrepared(KtvPlayer player);
    }

    /**
     * when the seek action is over,this is called
     */
    public interface OnSeekCompleteListener {
        /**
         * if the seek event is completetion,this is handled
         *
         * @param player
         */
        void onSeekComplete(KtvPlayer player);
    }

    /**
     * Expects the native array to hold left, top, right and bottom in its first four slots.
     */
    public static Rect getDisplayRange(int type) {
        Rect r = new Rect();
        int[] rect = _getDisplayRange(type);
        r.set(rect[0], rect[1], rect[2], rect[3]);
        return r;
    }

    /**
     * @param range the range type
     * @param rect  the display range
     * @return -1 if rect is null, else the native result
     */
    public static int setDisplayRange(int range, Rect rect) {
        // A null rect returns -1 without calling native code.
        if (rect == null) {
            return -1;
        }
        return _setDisplayRange(range, rect.left, rect.top, rect.right, rect.bottom);

    }

    public static int setHDMIMuted(int value) {
        return _setHDMIMuted(value);
    }

    /**
     * Must run before the static settings take effect: it initialises native code, marks isInit,
     * then pushes the stored mix mode and HTTP cache size, so values set earlier are applied here.
     */
    public static void native_init() {
        _native_init();
        isInit = true;
        setMixAudioInner();
        setHttpMaxCacheSizeInner();
    }

    public static void setMyIP(String serverip){
        _setMyIP(serverip);
    }
    /**
     * Only stores the size; setHttpMaxCacheSizeInner is called solely from native_init, so the
     * value reaches native code at the next native_init call.
     */
    public static void setHttpMaxCacheSize(int size){
        maxHttpCacheSize = size;
    }

    /**
     * Zero or negative sizes are skipped and native code keeps its own setting.
     */
    private static void setHttpMaxCacheSizeInner(){
        if(maxHttpCacheSize>0){
            _setHttpMaxCacheSize(maxHttpCacheSize);
        }
    }


    public static int startScreenCast() {
        return _startScreenCast();
    }

    public static int stopScreenCast() {
        return _stopScreenCast();
    }

    public static int startScreenCastTVToVga() {
        return _startScreenCastTVToVga();
    }

    public static int stopScreenCastTVToVga() {
        return _stopScreenCastTVToVga();
    }

    /**
     * Resends the stored TVWindow values in the same argument order that setTVWindow uses.
     */
    private void updateTVWindow() {
        _setTVWindow(PlayerID, TVWindow.x, TVWindow.y, TVWindow.w, TVWindow.h, TVWindow.visable, TVWindow.zOrder, TVWindow.rotation);
    }


    public static long getBitrate(String videoRelativePath) {
        return _getBitrate(videoRelativePath);
    }

    public static long getTotalTime(int pos) {
        return _getTotalTime(pos);
    }


    /**
     * Called by native code with the WeakReference given to PlayerCreate; a collected player or a
     * missing handler drops the event. prepare and prepareAsync also call it to report their own
     * failures through the same queue.
     */
    private static void postEventFromNative(Object player_ref, int what, int arg1,
                                            int arg2, Object obj) {
        KtvPlayer player = (KtvPlayer) ((WeakReference) player_ref).get();
        if (player == null) {
            return;
        }

        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(m);
        }
    }

    /**
     * quitSafely lets already queued messages run before the looper stops, and the native player
     * is destroyed afterwards.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        handlerThread.quitSafely();
        PlayerDestroy(PlayerID);
    }


    private void initPlayer(int type) {
        initPlayer(defaultVol, type, -1);
    }

    /**
     * The handler exists before PlayerCreate, so mEventHandler is already set when native code
     * receives the weak reference it uses for events.
     */
    private void initPlayer(int vol, int type, int decoderType) {
        playerType = KTVPLAYER_TYPE_NONE;
        this.decoderID = decoderType;
        volume = vol;
        // The static counter makes each instance's thread name distinct.
        handlerThread = new HandlerThread("KtvPlayer" + atomicInteger.incrementAndGet());
        handlerThread.start();
        Logger.d("create handlerThread KtvPlayer");

        // getLooper waits for the started thread; the fallbacks to the calling thread's looper and
        // then the main looper apply only if it returns null.
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            mEventHandler = new PlayerEventHandler(this, looper);
        } else if (Looper.myLooper() != null) {
            mEventHandler = new PlayerEventHandler(this, Looper.myLooper());
        } else if (Looper.getMainLooper() != null) {
            mEventHandler = new PlayerEventHandler(this, Looper.getMainLooper());
        } else {
            mEventHandler = null;
        }
        PlayerID = PlayerCreate(new WeakReference(this), type, decoderType);
        // Both windows start at zero size, hidden, z-order 0 and rotation value 0.
        VGAWindow = new VideoWindow(0, 0, 0, 0, false, 0, Rotation.rotation_0.getValue());
        TVWindow = new VideoWindow(0, 0, 0, 0, false, 0, Rotation.rotation_0.getValue());
        if (type == KtvPlayer.KTVPLAYER_TYPE_VIDEO) {
            setVGAWindow(0, 0, 0, 0, false, 0, Rotation.rotation_0.getValue());
            // Sends the constructor volume to native code and also stores it in volume.
            setVolume(volume);
        }
        // Synchronized because the handler thread rebuilds and reads it while callers read it
        // through getAduioInfos and setPushMsgtoAudioTrackPlayerListener.
        aduioInfos = Collections.synchronizedList(new ArrayList<>(2));
        audioLyric = new LyricHolder();
    }

    /**
     * @return the current player id
     */
    public int getPlayerID() {
        return PlayerID;
    }

    public int getVolume() {
        return volume;
    }

    /**
     * @param volume set the volume for player
     */
    public void setVolume(int volume) {
        // The stored value changes before the native call, and the native result is only logged.
        this.volume = volume;
        int ret = _setVolume(PlayerID, volume);
        Logger.debug(TAG, "setVolume:"+volume+", return value is :" + ret);
        return;
    }

    /**
     * Reads the audio volume from native code; it is separate from the cached volume field.
     */
    public int  getAudioVolume() {
        return _getAudioVolume(PlayerID);
    }

    public void setAudioVolume(int vol) {
        // Caps at defaultVol with no lower bound: 120 becomes 90, while -5 is passed on unchanged.
        if (vol > defaultVol) {
            vol = defaultVol;
        }
        _setAudioVolume(PlayerID, vol);
        return;
    }

    public void setAudioDataNum(int rangeSelect) {
        _setAudioDataNum(PlayerID, rangeSelect);

    }



    /**
     * @param mediaKey         the meiadb key
     * @param volume           the database volume
     * @param originalChannel  the orginal channel
     * @param accompanyChannel the accompany chanel
     */
    public void setDataSourceFile(String mediaKey, int volume, int originalChannel, int accompanyChannel) {
        // Uses stream index 0, no language, song name or extra, and a non-immediate switch.
        setDataSourceFile(mediaKey, volume, originalChannel, accompanyChannel, 0, null, null, null, false);
    }

    /**
     * @param mediaKey         the meiadb key
     * @param volume           the database volume
     * @param originalChannel  the orginal channel
     * @param accompanyChannel the accompany channel
     * @param streamIndex      audio stream index
     * @param lang             audio language
     */
    public void setDataSourceFile(String mediaKey, int volume, int originalChannel, int accompanyChannel,
                                  int streamIndex, String lang) {
        setDataSourceFile(mediaKey, volume, originalChannel, accompanyChannel, streamIndex, lang, null, null, false);
    }


    /**
     * @param mediaKey         the meiadb key
     * @param volume           the database volume
     * @param originalChannel  the orginal channel
     * @param accompanyChannel the accompany chanel
     */
    private void setDataSourceFile(String mediaKey, int volume, int originalChannel, int accompanyChannel,
                                   int streamIndex, String lang, String songName, String extra, boolean immediate) {
        // The media key and song name are encoded as GBK, while extra uses the platform default
        // charset; an encoding failure leaves that array null and the native call still proceeds.
        byte[] fPath = null;
        try {
            fPath = mediaKey != null ? mediaKey.getBytes("GBK") : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] songNameBytes = null;
        try {
            songNameBytes = songName != null ? songName.getBytes("GBK") : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] extraBytes = extra != null ? extra.getBytes() : null;
        Logger.debug(TAG, "setDataSourceFile PlayerID " + PlayerID + " path: " + mediaKey
                + " databasevolume: " + volume
                + " nOriginalChannel:" + originalChannel
                + " nAccompannyChannel: " + accompanyChannel
        );

        _setDataSourceFile(PlayerID, fPath, volume, originalChannel, accompanyChannel, streamIndex, lang, songNameBytes, extraBytes, immediate);
    }



    /**
     * set the data source is file
     *
     * @param mediaKey the mediadb key
     */
    private void setDataSourceFile(String mediaKey) {
        // mediaKey must be non-null; it is encoded with the platform default charset, unlike the
        // GBK overloads.
        byte[] mediaKeyByte = mediaKey.getBytes();
        _setDataSourceFile(PlayerID, mediaKeyByte);
    }

    /**
     * set the data source as a file stream
     *
     * @param mediaKey
     */
    public void setDataSourceFileStream(String mediaKey) {
        byte[] mediaKeyByte = null;

        // mediaKey must be non-null; the default-charset bytes go to the file-stream native call.
        mediaKeyByte = mediaKey.getBytes();
        _setDataSourceFileStream(PlayerID, mediaKeyByte);
    }

    /**
     * @param volume
     */
    public int setToneValue(int volume) {
        // Forwards to _setToneByVol and returns its result unchanged.
        return _setToneByVol(PlayerID, volume);
    }

    /**
     * @param mediaKey the mediaid ,is a meadb key
     */
    public void setDataSourceGBK(String mediaKey, boolean accurateSearch) {
        byte[] mediaKeyByte = null;
        // If encoding fails the exception is printed and a null array is still passed to native
        // code.
        try {
            mediaKeyByte = mediaKey.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " url " + mediaKey + " searchAllServer " + accurateSearch);
        _setDataSource(PlayerID, mediaKeyByte, accurateSearch);
    }

    public void setDataSource(String mediaKey) {

        // Empty or null input is logged and ignored without touching native code.
        if (TextUtils.isEmpty(mediaKey)) {
            Logger.error("url is null!");
            return;
        }
        String urlHostAndPath = UrlParse.getUrlHostAndPath(mediaKey);

        boolean isMedia = false;
        // The extension is whatever follows the last dot in the host-and-path string, so a string
        // with no path, such as "host.com", yields "com" and is not treated as media.
        int pos = urlHostAndPath.lastIndexOf('.');
        if (pos >= 0) {
            String lastPos = urlHostAndPath.substring(pos + 1);
            if (!TextUtils.isEmpty(lastPos)) {
                lastPos = lastPos.toLowerCase();
                switch (lastPos) {
                    case "mpeg":
                    case "mpg":
                    case "wav":
                    case "ts":
                    case "mp3":
                        isMedia = true;
                        break;
                    default:
                        // Any other extension containing "ls", such as "pls", also counts as
                        // media.
                        if (lastPos.contains("ls")) {
                            isMedia = true;

                        }
                }
            }

        }

        // Media sources are routed by prefix: "http" to the URL-list overload, "/" to the plain
        // file call, "rtsp" to the net overload and "vsp" to the search overload; media with any
        // other prefix sets nothing, and non-media input goes to the file-stream call.
        if (isMedia) {
            if (mediaKey.startsWith("http")) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(mediaKey);
                setDataSource(urls, null);
            } else if (mediaKey.startsWith("/")) {
                setDataSourceFile(mediaKey);
            } else if (mediaKey.startsWith("rtsp")) {
                setDataSourceNet(mediaKey);
            } else if (mediaKey.startsWith("vsp")) {
                setDataSource(mediaKey, false);
            }
        } else {
            setDataSourceFileStream(mediaKey);
        }
    }

    public void setDataSource(String url, boolean searchAllServer) {
        // url must be non-null; the bytes use the platform default charset.
        byte[] urlBytes = url.getBytes();
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " url " + url + " searchAllServer " + searchAllServer);
        _setDataSource(PlayerID, urlBytes, searchAllServer);
    }

    public void setDataSource(ArrayList<String> urls, int[] climaxPoints) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " urls " + urls);
        // A single local path is sent back to setDataSource(String), which uses the file or
        // file-stream calls and never returns here because the path does not start with "http".
        if (urls.size() == 1 && urls.get(0).startsWith("/")) {
            setDataSource(urls.get(0));
            return;
        }
        ArrayList<byte[]> urlBytes = new ArrayList<>();
        for (String url : urls) {
            urlBytes.add(url.getBytes());
        }
        if (climaxPoints != null) {
            // Copies at most five points: seven inputs fill all five slots, while three inputs
            // leave slots 3 and 4 with earlier values until reset clears them. Native code still
            // receives the whole climaxPoints array.
            System.arraycopy(climaxPoints, 0, this.iClimaxPoint, 0, climaxPoints.length > this.iClimaxPoint.length ? this.iClimaxPoint.length : climaxPoints.length);
        }
        _setDataSourceUrls(PlayerID, urlBytes.toArray(new byte[0][]), climaxPoints);
    }

    public void setDataSource(String videoRelativePath, int sourceType, int group, int authType, int[] climaxPoints) {
        byte[] pathBytes = null;
        try {
            // A null path makes getBytes throw; the exception is printed and null bytes are sent
            // to native code.
            pathBytes = videoRelativePath.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (climaxPoints != null) {
            System.arraycopy(climaxPoints, 0, this.iClimaxPoint, 0, climaxPoints.length > this.iClimaxPoint.length ? this.iClimaxPoint.length : climaxPoints.length);
        }
        // a source type of 0 is sent as 10
        int type = sourceType == 0 ? 10 : sourceType;
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + ",videoRelativePath " + videoRelativePath);
        _setDataSource(PlayerID, pathBytes, type, group, authType, climaxPoints);
    }


    /**
     * set the datasource for a broadcast video
     *
     * @param bcport the  port for broadcast
     * @param bcip   the broadcast ip
     */
    public void setDataSource(int bcport, String bcip) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " bcPort " + bcport + " bcIp " + bcip);
        // bcip must be non-null because it is converted before the native call.
        _setDataSource(PlayerID, bcport, bcip.getBytes());
    }

    /**
     * set the audio live info
     *
     * @param projectName the audio source name
     * @param isDiffAudio the diff audio flag
     */
    public void setDataSourceAudio(String projectName, boolean isDiffAudio) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + "  " + projectName);
        // A null projectName is sent as a null array.
        _setDataSourceAudio(PlayerID, projectName == null ? null : projectName.getBytes(), isDiffAudio);
    }

    public void setDataSourceAudio(int audiotype, String projectName) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + "  " + projectName);
        byte[] info = null;
        // Local and net types encode the name the same way; any other audiotype sends a null tag.
        switch (audiotype) {
            case AUDIOTYPE_LOCAL:
                info = projectName != null ? projectName.getBytes() : null;
                break;
            case AUDIOTYPE_NET:
                info = projectName != null ? projectName.getBytes() : null;
                break;
            default:
                break;
        }

        _setDataSourceAudio(PlayerID, audiotype, info);
    }

    public void setDataSourceCamera(int cameratype) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID);
        _setDataSourceCamera(PlayerID, cameratype);
    }

    /**
     * @param group     the group id
     * @param mediaId   the media id
     * @param authToken the serial number
     */
    public void setDataSource(int group, int mediaId, String authToken) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " group " + group + " mediaID " + mediaId + " serialNo " + authToken);
        // This overload sends no climax points, so iClimaxPoint keeps its current values.
        _setDataSource(PlayerID, group, mediaId, authToken, null);
    }

    public void setDataSource(int group, int mediaId, String authToken, int[] climaxPoints) {
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " group " + group + " mediaID " + mediaId + " serialNo " + authToken);
        if (climaxPoints != null) {
            System.arraycopy(climaxPoints, 0, this.iClimaxPoint, 0, climaxPoints.length > this.iClimaxPoint.length ? this.iClimaxPoint.length : climaxPoints.length);
        }
        _setDataSource(PlayerID, group, mediaId, authToken, climaxPoints);
    }

    /**
     * set the data source is video net
     *
     * @param mediaurl the play url
     */
    public void setDataSourceNet(String mediaurl) {
        // Uses -1 as the source type.
        setDataSourceNet(-1, mediaurl);
    }

    /**
     * set the data source is video net
     *
     * @param type     the source type
     * @param mediaurl the play url, http or rtsp
     */
    public void setDataSourceNet(int type, String mediaurl) {
        byte[] mediaurlbyte = null;

        try {
            // A null URL throws inside the try, leaving the array null, so the method returns
            // without calling native code.
            mediaurlbyte = mediaurl.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaurlbyte == null) {
            return;
        }

        int netvideotype = -1;
        // Prefixes other than "http" and "rtsp" are sent with netvideotype -1.
        if (mediaurl.startsWith("http")) {
            netvideotype = NETVIDEO_SOURCETYPE_HTTP;
        } else if (mediaurl.startsWith("rtsp")) {
            netvideotype = NETVIDEO_SOURCETYPE_RTSP;
        }
        Logger.debug(TAG, "setDataSource PlayerID " + PlayerID + " url " + mediaurl);
        _setDataSourceNet(PlayerID, type, mediaurlbyte, netvideotype);
    }

    /**
     * open the player, check the data source is valiable
     */
    public void prepare() {
        // A negative result is turned into a MEDIA_ERROR event with what and extra both 1, so
        // onError and possibly onCompletion run on the handler thread.
        int ret = _prepare(PlayerID);
        Logger.debug(TAG, "prepare ret " + ret);
        if (ret < 0) {
            KtvPlayer.this.postEventFromNative(new WeakReference(KtvPlayer.this), MEDIA_ERROR, MEDIA_ERROR_PREPAREASYNC, MEDIA_ERROR_PREPAREASYNC, null);
        }
        return;
    }

    /**
     * try to open the player asynclly
     */
    public void prepareAsync() {
        // Clears the audio byte counter before native preparation starts, so wavsize counts only
        // chunks delivered for this preparation.
        wavsize = 0;
        int ret = _prepareAsync(PlayerID);
        Logger.debug(TAG, "prepare ret " + ret);
        if (ret < 0) {
            KtvPlayer.this.postEventFromNative(new WeakReference(KtvPlayer.this), MEDIA_ERROR, MEDIA_ERROR_PREPAREASYNC, MEDIA_ERROR_PREPAREASYNC, null);
        }
        return;
    }

    /**
     * set the player's running statue ,can be play owner's data source, But should open ,otherwise,the play maybe sound nothing
     */
    public void start() {
        // The native result is only logged; callers get no failure signal.
        int ret = _start(PlayerID);
        Logger.debug(TAG, "start ret " + ret);
        return;
    }

    /**
     * set the player's staus  for pause
     */
    public boolean pause() {
        boolean ret = _pause(PlayerID);
        Logger.debug(TAG, "pause ret " + ret);
        return ret;
    }

    /**
     * set the player's status is reusme ,replay frome the pause status
     */
    public void resume() {
        int ret = _resume(PlayerID);
        Logger.debug(TAG, "resume ret " + ret);
        return;
    }

    /**
     * Uses the blocking prepare rather than prepareAsync, so start is called only after native
     * prepare returns.
     */
    public void replay() {
        stop();
        prepare();
        start();
    }

    /**
     * stop the player
     */
    public void stop() {
        // Shares its lock with MEDIA_PREPARED handling; it advances eventId, stops native
        // playback, sets volume to 0 both in native code and in the volume field, and clears the
        // cached duration.
        synchronized (this) {
            eventId.incrementAndGet();
            int ret = _stop(PlayerID);
            setVolume(0);
            duration = -1;
            Logger.debug(TAG, "set volume 0,stop ret " + ret);
            return;
        }
    }

    /**
     * Clears the per-song state (stream list, lyrics, climax points, cached duration) and advances
     * eventId; unlike stop it takes no lock.
     */
    public void reset() {
        eventId.incrementAndGet();
        aduioInfos.clear();
        audioLyric.setLyricBytes(null);
        Arrays.fill(iClimaxPoint, 0);
        int ret = _reset(PlayerID);
        duration = -1;
        Logger.debug(TAG, "reset ret " + ret);
        return;
    }

    /**
     * set the player's status  for seek stasts ,seek frome the  the delta pos
     *
     * @param delta the the source position
     */
    public void seek(float delta) {
        // The native return value is only logged.
        int msec = _seek(PlayerID, delta);
        Logger.debug(TAG, "seek ret" + msec);
        return;
    }

    /**
     * get the duration for video media source,sometime the duration give a value slower
     *
     * @return the value of the media duration
     */
    public long getDuration() {
        // Prefers the duration found by SongInfoFetcher and asks native code only while the cache
        // is -1.
        return duration == -1 ? _getDuration(PlayerID) : duration;
    }

    /**
     * get the current play position
     *
     * @return player current is pos
     */
    public long getCurPosition() {
        return _getCurPosition(PlayerID);
    }

    /**
     * set is loop for play video in turn
     *
     * @param benable the enable status
     * @return set status result
     */
    public boolean setIsLoop(boolean benable) {
        return _setIsLoop(PlayerID, benable);
    }

    /**
     * get the static loop play statue
     *
     * @return loop statis
     */
    public boolean getIsLoop() {
        return _getIsLoop(PlayerID);
    }

    /**
     * check whether the player are runing
     *
     * @return running status
     */
    public boolean isPlaying() {
        return _isPlaying(PlayerID);
    }

    /**
     * double check player type whether eque the type
     *
     * @return the check status
     */
    public boolean isPlayVideo() {
        // Asks native code each time instead of reading playerType.
        return _getPlayerType(PlayerID) == KTVPLAYER_TYPE_VIDEO;
    }

    /**
     * double check player type whether eque the type
     *
     * @return the check status
     */
    public boolean isPlayAudio() {
        return _getPlayerType(PlayerID) == KTVPLAYER_TYPE_AUDIO;
    }

    public boolean isVideoRunning() {
        return _isVideoRunning(PlayerID);
    }

    public String getPlayerInfoByJson(String jsonReq) {
        return _getPlayerInfoByJson(PlayerID, jsonReq);
    }

    public void setICurPlayerStatus(PlayerStatusListener status) {
        // Appends on each call, so the same listener can be added more than once.
        mCurPlayerStatus.add(status);
    }

    /**
     * @param listener for callback when the player is prepared
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
        return;
    }

    /**
     * set the completion event listener
     *
     * @param listener the compeleion event listener
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
        return;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
        return;
    }

    public void setOnVideoStoppedListener(OnVideoStoppedListener listener) {
        mOnVideoStoppedLisener = listener;
        return;
    }

    public void setOnVideoRunningListener(OnVideoRunningListener listener) {
        mOnVideoRunningLisener = listener;
        return;
    }

    /**
     * set error listener
     *
     * @param listener error listener
     */
    public void setOnErrorListener(final OnErrorListener listener) {
        // Wraps the listener so every reported error advances eventId before delegating; passing
        // null removes any listener.
        if (listener == null) {
            mOnErrorListener = null;
            return;
        }
        mOnErrorListener = new OnErrorListener() {
            @Override
            public boolean onError(KtvPlayer mp, int what, int extra) {
                eventId.incrementAndGet();
                return listener.onError(mp, what, extra);
            }
        };
    }

    /**
     * the listener is not stored
     *
     * @param listener audio complete listener
     */
    public void setOnAudioCompleteListener(OnAudioCompleteListener listener) {
    }

    /**
     * set seek complete listener
     *
     * @param listener seek complete listener
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * set the player's audio out chanell for left right stereo
     *
     * @param channel the audio channel
     * @return the audio channelid
     */
    public int setAudioChannel(int channel, boolean immediate) {
        // Stores the requested channel after the native call whatever its result.
        int channelid = _setAudioChannel(PlayerID, channel, immediate);
        Logger.debug(TAG, "changeAudioChannel channelid " + channelid);
        this.audioChannel = channel;// 记录当前channel
        return channelid;
    }

    /**
     * toogle to original
     */
    public void toSound() {
        toSound(false);
    }

    /**
     * toogle to accompaniment
     */
    public void toMusic() {
        toMusic(false);
    }

    /**
     * Selects channel 0; toMusic(boolean) selects channel 1.
     */
    public void toSound(boolean immediate) {
        setAudioChannel(0, immediate);
    }

    public void toMusic(boolean immediate) {
        setAudioChannel(1, immediate);
    }

    /**
     * get the channney id id
     *
     * @return channel id
     */
    public int getAudioChannel() {
        return audioChannel;
    }

    /**
     * when maintain two video and audio channel stream, this function called
     *
     * @return audio stream count
     */
    public int getAudioStreamCount() {
        return _getAudioStreamCount(PlayerID, decoderID);
    }

    /**
     * when maintain two video and audio channel stream, this function called
     *
     * @param index stream index
     * @return  audio select stream space
     */
    public boolean selectAudioStream(int index) {
        return _selectAudioStream(PlayerID, decoderID, index);
    }

    /**
     * when maintain two video and audio channel stream, this function called
     *
     * @param mode audio
     * @return audio channel mode
     */
    public boolean setAudioChannelMode(int mode) {
        // Converts a 1-based mode to the 0-based value sent to native code: mode 1 becomes 0, mode
        // 3 becomes 2; out-of-range values such as 4 (sent as 3) are logged and still sent.
        int tmpMode = mode;
        tmpMode--;
        if (tmpMode < 0 || tmpMode > 2) {
            Logger.debug(TAG, "wrong mode,mode is " + mode);
        }
        return _setAudioChannelMode(PlayerID, decoderID, tmpMode);
    }

    public int setAudioChannel(int iChannel) {
        return setAudioChannel(iChannel, false);
    }

    public boolean setVideoDecoderIDUsed(int decoderID) {
        return _setVideoDecoderID(PlayerID, decoderID);
    }

    public void setPushMsgtoAudioTrackPlayerListener(PushMsgtoAudioTrackPlayerListener l, int audioid) {
        // Returns only when size is below audioid, so audioid equal to size passes this check and
        // get throws; the catch prints it and nothing is stored.
        if (aduioInfos.size() < audioid) {
            return;
        }
        try {
            aduioInfos.get(audioid).pushMsgtoAudioTrackPlayerListener = l;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the list first, so null input leaves it empty and a JSON error keeps only the entries
     * parsed before the failure. Entries are added in array order, and that order becomes the
     * stream index used by MEDIA_AUDIOWRITEDATA.
     */
    private void getAudioInfobyJson(String json) {
        aduioInfos.clear();
        Logger.info(TAG, "get jsonbytes = " + json);
        if (null == json) {
            return;
        }
        try {

            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("AudioInfoList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AduioInfo aduioInfo = new AduioInfo();
                aduioInfo.SamplesRate = object.getInt("SamplesRate");
                aduioInfo.SamplesBits = object.getInt("SamplesBits");
                aduioInfo.Channels = object.getInt("Channels");
                aduioInfo.dbVolume = object.getInt("dbVolume");
                aduioInfos.add(aduioInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Logs the resulting list whether parsing succeeded or not.
            for (AduioInfo aduioInfo : aduioInfos) {
                Logger.info(TAG, "aduioInfos == " + aduioInfo);
            }
        }
    }

    /**
     * Returns the live synchronized list; per Collections.synchronizedList, callers iterating it
     * must lock on the list themselves.
     */
    public List<AduioInfo> getAduioInfos() {
        return aduioInfos;
    }

    public String getLyricString() {
        // Decodes the stored lyric bytes as GB18030 on each call and returns null when none are
        // stored.
        return audioLyric.getLyricText();
    }

    public byte[] getAudioLyrics() {
        return audioLyric.getLyricBytes();
    }

    public String getPlayingSongServerIp() {
        String serverip = _getPlayingSongServerIp(PlayerID);
        Logger.debug(TAG, "serverip is " + serverip);
        if (StringUtil.isNotNull(serverip)) {
            // Takes the first non-leading path segment: "/host/path" splits into "", "host",
            // "path" and yields "host", while "host/path" yields "host".
            String[] serverips = serverip.split("/");
            if (serverip.startsWith("/")) {
                serverip = serverips.length > 1 ? serverips[1] : "";
            } else {
                serverip = serverips.length > 0 ? serverips[0] : "";
            }
            Logger.debug(TAG, "serverip spilt is " + serverip);
        }

        return serverip;
    }

    /**
     * Stores every field first, so getTVWindow and updateTVWindow reflect the request even if the
     * native call fails.
     */
    public void setTVWindow(int x, int y, int w, int h, boolean visable, int zOrder, int rotation) {
        TVWindow.x = x;
        TVWindow.y = y;
        TVWindow.w = w;
        TVWindow.h = h;
        TVWindow.visable = visable;
        TVWindow.zOrder = zOrder;
        TVWindow.rotation = rotation;
        int ret = _setTVWindow(PlayerID, x, y, w, h, visable, zOrder, rotation);
        Logger.debug(TAG, "setTVWindow ret " + ret + " x " + x + " y " + y + " w " + w + " h " + h);
    }

    public VideoWindow getTVWindow() {
        return TVWindow;
    }


    /**
     * Changes only native z-order; TVWindow.zOrder keeps its old value.
     */
    public void setTVWindowZOrder(int zOrder) {
        int ret = _setTVWindowZOrder(PlayerID, zOrder);
        Logger.debug(TAG, "setTVWindowZOrder ret " + ret);
        return;
    }


    /**
     * Resends the stored VGAWindow values without changing them.
     */
    public void updateVGAWindow() {
        _setVGAWindow(PlayerID, VGAWindow.x, VGAWindow.y, VGAWindow.w, VGAWindow.h, VGAWindow.visable, VGAWindow.zOrder, VGAWindow.rotation);
    }


    /**
     * Stores every field before the native call, as setTVWindow does.
     */
    public void setVGAWindow(int x, int y, int w, int h, boolean visable, int zOrder, int rotation) {
        VGAWindow.x = x;
        VGAWindow.y = y;
        VGAWindow.w = w;
        VGAWindow.h = h;
        VGAWindow.visable = visable;
        VGAWindow.zOrder = zOrder;
        VGAWindow.rotation = rotation;
        int ret = _setVGAWindow(PlayerID, x, y, w, h, visable, zOrder, rotation);
        Logger.debug(TAG, "setVGAWindow ret " + ret + VGAWindow);
    }


    /**
     * Changes only native z-order; VGAWindow.zOrder keeps its old value.
     */
    public void setVGAWindowZorder(int zOrder) {
        int ret = _setVGAWindowZOrder(PlayerID, zOrder);
        Logger.debug(TAG, "setVGAWindowZorder ret " + ret);
        return;
    }

    public VideoWindow getVGAWindow() {
        return VGAWindow;
    }


    public boolean setMute(boolean bEnable) {
        return setMute(bEnable, false);
    }

    public boolean setMute(boolean bEnable, boolean immediate) {
        // A native result of 1 returns true, 0 returns false, and any negative value is logged and
        // returns false.
        int ret = _setMute(PlayerID, bEnable ? 1 : 0, immediate);
        if (ret >= 0) {
            return ret != 0;
        }
        Logger.debug(TAG, "set mute failed!!!");
        return false;
    }

    public boolean isMute() {
        return _isMute(PlayerID);
    }

    public boolean isPaused() {
        return _isPaused(PlayerID);
    }

    public Object getContext() {
        return mContext;
    }

    /**
     * Enables native mixing only for AUDIO_CHANNEL_STEREO_MIX (3); every other fixed mode disables
     * it.
     */
    private static void setMixAudioInner(){
        if(fixedAudioChannelMode == AUDIO_CHANNEL_STEREO_MIX)
            _setMixAudio(true);
        else
            _setMixAudio(false);
    }

    // 和native层交互的jni函数
    private native int PlayerCreate(Object weakRef, int mode, int decoderMode);

    /**
     * Called from finalize after the handler thread is told to quit.
     */
    private native void PlayerDestroy(int PlayerID);

    private native int _getAudioStreamCount(int playerID, int decoderID);

    private native int _getAudioVolume(int PlayerID);

    private static native long _getBitrate(String videoRelativePath);

    private native long _getCurPosition(int PlayerID);

    private static native int[] _getDisplayRange(int type);

    private native long _getDuration(int PlayerID);

    private native boolean _getIsLoop(int playerID);

    private native String _getPlayerInfoByJson(int PlayerID, String jsonReq);

    private native int _getPlayerType(int PlayerID);

    private native String _getPlayingSongServerIp(int PlayerID);

    private static native long _getTotalTime(int pos);

    private native int _getVolume(int PlayerID);

    private native boolean _isMute(int PlayerID);

    private native boolean _isPaused(int PlayerID);

    private native boolean _isPlaying(int PlayerID);

    private native boolean _isVideoRunning(int playerID);

    private static native void _native_init();

    private native boolean _pause(int PlayerID);

    private native int _prepare(int PlayerID);

    private native int _prepareAsync(int PlayerID);

    private native int _reset(int PlayerID);

    private native int _resume(int PlayerID);

    private static native int _saveDisplayRange(int type);

    private native int _seek(int PlayerID, float delta);

    private native boolean _selectAudioStream(int PlayerID, int decoderID, int streamIndex);

    private native int _setAudioChannel(int playerId, int audioChannel, boolean immediate);

    private native boolean _setAudioChannelMode(int playerId, int decoderID, int mode);

    /**
     * Declared static although it takes a player id; setAudioDataNum passes PlayerID to it.
     */
    private static native void _setAudioDataNum(int PlayerID, int dataNum);

    private static native void _setAudioPassThrough(boolean enable);

    private native int _setAudioVolume(int PlayerID, int volume);

    private native int _setDataSource(int playerID, int group, int mediaid, String authToken, int[] climaxPoints);

    private native int _setDataSource(int playerID, int bcport, byte[] bcip);

    private native int _setDataSource(int PlayerID, byte[] path, int sourceType, int group, int authType, boolean flag, int[] climaxPoints);

    private native int _setDataSource(int PlayerID, byte[] path, int sourceType, int group, int authType, int[] climaxPoints);

    private native int _setDataSource(int PlayerID, byte[] url, boolean searchAllServer);

    private native int _setDataSourceAudio(int playerId, int sourceType, byte[] sourceTag);

    private native int _setDataSourceAudio(int playerID, byte[] projectName, boolean isDiffAudio);

    private native int _setDataSourceCamera(int playerID, int cameraType);

    private native int _setDataSourceFile(int playerID, byte[] vsp);

    private native int _setDataSourceFile(int playerID, byte[] path, int volume, int originalChannel, int accompanyChannel, int streamIndex, String lang, byte[] songName, byte[] extra, boolean immediate);

    private native int _setDataSourceFileStream(int playerID, byte[] vsp);

    private native int _setDataSourceNet(int playerID, int type, byte[] url, int netvideotype);

    private native int _setDataSourceUrls(int playerID, byte[][] urls, int[] keyMoments);

    private static native int _setDisplayRange(int type, int left, int top, int right, int bottom);

    private static native int _setHDMIMuted(int bMuted);

    private static native void _setHttpMaxCacheSize(int size);

    private native boolean _setIsLoop(int playerID, boolean enable);

    private static native void _setMixAudio(boolean enable);

    private native int _setMute(int PlayerID, int enable, boolean immediate);

    private static native void _setMyIP(String ip);

    private native int _setTVWindow(int PlayerID, int x, int y, int w, int h, boolean visable, int zOrder, int rotation);

    private native int _setTVWindowZOrder(int PlayerID, int zOrder);

    private native int _setToneByVol(int PlayerID, int vol);

    private native int _setVGAWindow(int PlayerID, int x, int y, int w, int h, boolean visable, int zOrder, int rotation);

    private native int _setVGAWindowZOrder(int PlayerID, int zOrder);

    private native boolean _setVideoDecoderID(int PlayerID, int decoderID);

    private native int _setVolume(int PlayerID, int volume);

    private native int _start(int PlayerID);

    private static native int _startScreenCast();

    private static native int _startScreenCastTVToVga();

    private native int _stop(int PlayerID);

    private static native int _stopScreenCast();

    private static native int _stopScreenCastTVToVga();

    /**
     * Guards the lyric bytes with its own monitor, because the handler thread writes them while
     * caller threads read them.
     */
    class LyricHolder {
        private byte[] lyricBytes;

        public String getLyricText() {
            synchronized (this) {
                if (lyricBytes == null) {
                    return null;
                }
                try {
                    // GB18030 is a standard Java charset; if the lookup fails the exception is
                    // printed and null is returned.
                    return new String(lyricBytes, "GB18030");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        public void setLyricBytes(byte[] lyricBytes) {
            synchronized (this) {
                this.lyricBytes = lyricBytes;
            }
        }

        public byte[] getLyricBytes() {
            synchronized (this) {
                return lyricBytes;
            }

        }


    }

    /**
     * Each constant's value is its position, so rotation_0 through rotation_270 return 0, 1, 2 and
     * 3 from getValue, not degrees.
     */
    public enum Rotation {
        rotation_0, rotation_90, rotation_180, rotation_270;

        private int rotation;

        /**
         * Java forbids an enum constructor from reading the enum's own static fields, so the
         * counter lives in this nested class, which is initialised on first use.
         */
        private static class RotationCounter {
            private static int nextRotation = 0;
        }

        Rotation() {
            // Delegates with the counter's current value; the int constructor then advances it, so
            // the next constant receives one more.
            this(RotationCounter.nextRotation);
        }

        public int getValue() {
            return rotation;
        }

        Rotation(int type) {
            this.rotation = type;
            // After rotation_90 is built with 1, the counter becomes 2 and rotation_180 takes that
            // value.
            RotationCounter.nextRotation = type + 1;
        }
    }

}
