/*
 * Coordinates karaoke playback on its own handler thread: button presses, WebSocket commands and
 * VOD SDK actions become Messages handled in handleMessage, while queue, order and favorite
 * requests call methods directly. The queue lives in mediaList, whose head is the playing song
 * whenever mCurrentItem is set; when the queue is empty, pickRandomSong plays a song from
 * localCache, tracked separately in mFallbackItem. Playback runs from playItem to openSource or
 * openVideo, which hand the data-source call to the bound VideoPlayer. The media player's
 * prepared, running, error and completion listeners then drive score checks, retries and playNext.
 * Playback and UI state is published through MutableLiveData with postValue, and the UI is reached
 * only through the weak playerRef. initPlayerSdk must run before playback; it creates the lyric
 * scorer and, once the SDK reports success, loads a default playlist if nothing is playing.
 */
package com.pelmezo.ktvplayer.Video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.player.mediaplayer.callback.InitPlayerCallback;
import com.pelmezo.ktv.player.mediaplayer.callback.SimpleVodCallBack;
import com.pelmezo.ktv.player.mediaplayer.config.Config;
import com.pelmezo.ktv.player.mediaplayer.video.FactoryMediaPlayer;
import com.pelmezo.ktv.player.mediaplayer.video.IMediaPlayer;
import com.pelmezo.ktv.player.vod.MediaSongInfo;
import com.pelmezo.ktv.player.vod.ResponseCodeMsg;
import com.pelmezo.ktv.player.vod.VodAction;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.dialog.OrderedPopup;
import com.pelmezo.ktvplayer.objectbox.ListModel;
import com.pelmezo.ktvplayer.objectbox.ListModelInfo;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.LyricScorer;
import app.ui.SplashScreenManager;

import app.karaoke.HttpClient;
import app.karaoke.SongDownloadManager;
import app.karaoke.SystemHelper;
import app.karaoke.WebSocketClient;

import app.score.ScoreManager;

import callback.DownloadCallback;

import royalty.RoyaltyReporter;

import com.google.gson.reflect.TypeToken;

/**
 * Extends Handler so every Message and posted Runnable below runs one at a time, in order, on the
 * looper given to the constructor; getInstance supplies the looper of a dedicated thread.
 */
public final class VideoPlayerManager extends Handler {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static VideoPlayerManager instance;
    /**
     * Static and shared by all callers of allowOperation; only calls that are accepted move it
     * forward.
     */
    private static long lastOperationTime = 0;
    /**
     * Drives updateProgress; onVideoRunning schedules it, and pausePlayback, resumePlayback and
     * recycle pause, resume or stop it along with playback.
     */
    TimerTaskManager delayer = new TimerTaskManager(300L);
    String roomId = null;
    private Surface mSurface;
    /**
     * Copied from each item in playItem and read by selectAudioTrackMode; it starts at 1 until the
     * first song is played.
     */
    private int zTrack = 1;
    String userId = null;
    /**
     * Set through setSongBox; while it is null, playItem skips the local-file lookup and
     * loadDefaultPlaylist adds no database rows to localCache.
     */
    Box<ListModel> songBox;

    private WebSocketClient socketClient = WebSocketClient.getInstance();

    /**
     * addMedia and playNext keep the queued song that is playing at index 0, which is why
     * handleQueueAction refuses to touch index 0 while mCurrentItem is set.
     */
    private ArrayList<MediaItem> mediaList = new ArrayList<>();

    /**
     * Holds the random song from pickRandomSong; the error, score and download callbacks fall back
     * to it when mCurrentItem is null.
     */
    private MediaItem mFallbackItem;
    /**
     * Weak, so this singleton does not keep the UI alive; a few methods check the reference for
     * null, but most call get() directly.
     */
    private WeakReference<VideoPlayer> playerRef;
    /**
     * All the LiveData below are changed with postValue, so setters can be called from the handler
     * thread or from network callbacks; getValue only shows a new value after the main thread has
     * dispatched it.
     */
    private final MutableLiveData<Boolean> playingState = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> pausedState = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> originalTrackState = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> scoreVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> scoreEnabled = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> mediaListSize = new MutableLiveData<>(0);
    private final MutableLiveData<Boolean> controlsVisible = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> introVisible = new MutableLiveData<>(true);
    /**
     * The index picked by selectAudioTrackMode; it is handed to selectAudioStream or
     * setAudioChannelMode, depending on audioStreamCount.
     */
    private int audioTrack = 1;
    /**
     * Refreshed in onVideoRunning; updateAudioTrack reads it to choose between switching streams
     * and switching channel mode.
     */
    private int audioStreamCount = 0; //获取当前可选择的track数量

    /**
     * Kept in a field because each method reference makes a new Runnable, and removeCallbacks in
     * scheduleHideControls only cancels the same instance that was posted.
     */
    private final Runnable hideControlsTask;
    /**
     * Holds the last result of requestAudioFocus from handlePrepared or resumeIfPlaying, not a
     * per-song scoring flag.
     */
    private boolean scoreSupported = false;
    private IMediaPlayer mMediaPlayer;
    private MediaItem mCurrentItem;

    /**
     * mfilePath and downloadBean record how the current source was opened, so that retryOpen can
     * reopen it the same way.
     */
    private String mfilePath = null;
    private boolean sdkInitialized = false;

    /**
     * errorCount counts consecutive errors on the current song; reloadCount counts songs skipped
     * after repeated errors. handlePrepared resets both.
     */
    private int errorCount = 0;
    private int reloadCount = 0;
    /**
     * Passed to the SDK curl configuration by both initPlayerSdk and reInitPlayer.
     */
    private String[] dnsServers = new String[]{"223.5.5.5", "119.29.29.29", "180.76.76.76"};

    /**
     * Counts SDK init failures so that the retry loop in the init callbacks stops after four
     * retries.
     */
    private int sdkInitErrorCount = 0;

    /**
     * False while checkScoreData is waiting for a result; playNext refuses to skip during that
     * window when scoring is both enabled and visible.
     */
    private boolean isProcess = true;
    /**
     * Null until initPlayerSdk first runs; checkScoreData treats null as "no score data".
     */
    private LyricScorer mScoreManager;

    /**
     * Read in attachFrameSurface to choose between replacing the player's surface and adding a
     * frame.
     */
    private final MutableLiveData<Boolean> needSurfaceReset = new MutableLiveData<>(false);

    public VideoPlayerManager(Looper looper) {
        super(looper);
        // updateProgress runs each time the delayer fires.
        delayer.setCallback(this::updateProgress);
        // Built once here so that the same instance can be posted and later cancelled.
        hideControlsTask = this::hideControlsIfVisible;
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            // Urgent-display priority keeps player commands from waiting behind background work;
            // the thread is started before its looper is read, because getLooper needs a started
            // thread.
            HandlerThread handlerThread = new HandlerThread("video_thread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
            handlerThread.start();
            instance = new VideoPlayerManager(handlerThread.getLooper());
        }
        return instance;
    }

    /**
     * Semitone shift kept between -24 and 24 by the stone buttons; the value is reapplied after
     * each song starts in startAfterScoreCheck.
     */
    private int toneValue = 0;

    /**
     * Remembered so that handlePrepared can reapply it to each newly prepared song.
     */
    private int volume = 100;

    private DownloadBean downloadBean = null;

    /**
     * Pool of candidates for pickRandomSong; loadDefaultPlaylist only adds to it, so repeated
     * loads keep growing it.
     */
    private ArrayList<ListModel> localCache = new ArrayList<>();

    @SuppressLint("NonConstantResourceId")
    @Override
    public void handleMessage(Message msg) {
        // Message codes are view ids for UI buttons, plus numeric codes: 10001 sets the player
        // volume, 10002 forwards a volume value to the UI, and 10003 and 10004 step the volume up
        // and down through the UI.
        switch (msg.what) {
            case R.id.track_btn:

                Log.d("setSelectedAudioTrack", "" + mMediaPlayer.getAudioStreamCount());
                // With no audio streams reported there is nothing to switch, so the request is
                // dropped before originalTrackState changes.
                if (mMediaPlayer.getAudioStreamCount() == 0) {
                    return;
                }
                boolean isOri = msg.getData().getBoolean("isOriginal");
                setOriginalTrackState(isOri);
                updateAudioTrack(isOri);

                return;

            case R.id.stone_decrease:
                // Steps of one from 0 stop exactly at the bounds, e.g. at -24 a further decrease
                // is ignored, and at 23 an increase gives 24.
                if (toneValue == -24) return;
                toneValue -= 1;
                setToneValue(toneValue);
                return;

            case R.id.stone_increase:
                if (toneValue == 24) return;
                toneValue += 1;
                setToneValue(toneValue);
                return;

            case R.id.play_btn:
                boolean isPlaying = msg.getData().getBoolean("isPlaying");
                // While pausedState is true, play and pause requests are ignored entirely, and
                // even playingState is left unchanged.
                if (Boolean.TRUE.equals(pausedState.getValue()))
                    return;


                // The state is published before the player call, so observers switch immediately
                // even if resumeIfPlaying later fails to get audio focus.
                setPlayingState(isPlaying);

                Log.d("handlePlayerMsg", isPlaying + "---isPlaying");
                if (isPlaying) {
                    resumeIfPlaying();
                } else {
                    pausePlayback();
                }
                return;


            case R.id.reset_btn:

                // Reopens the same source through retryOpen rather than re-resolving the song
                // through playItem.
                retryOpen();
                return;


            case R.id.score_btn:


                boolean isScore = msg.getData().getBoolean("isOpenScore");
                Log.d("scoreStatus", "" + isScore);
                setScoreEnabled(isScore);
                return;

            case R.id.next_btn:
                playNext();
                return;

            // Sets the player volume directly and stores it for later songs; 10002 below only
            // tells the UI about a volume value.
            case 10001:
                int vol = msg.getData().getInt("volume");
                setVolume(vol);
                return;

            case 10002:

                if (playerRef != null) {
                    playerRef.get().postVolumeChange(msg.getData().getInt("volume"));
                }
                return;

            // The UI receives the raw code and decides the step itself; the WebSocket and VOD
            // paths map "up" to 10003 and "down" to 10004.
            case 10003:
            case 10004:
            case R.id.volume_decrease:
            case R.id.volume_increase:
                if (playerRef != null) {
                    playerRef.get().adjustVolumeFromKey(msg.what);
                }
                return;

            default:
                break;
        }

    }


    /**
     * Connects first and then installs the listener; each frame carries a URL-encoded JSON command
     * in its "text" field, and frames that don't decode to valid JSON are dropped.
     */
    public void initWebSocket() {
        Log.d("WebSocket", "initWebSocket");
        socketClient.connect();
        socketClient.setListener(result -> {
            try {
                Log.d("initWebSocket", result);
                JSONObject jsonObject = new JSONObject(result);
                String text = jsonObject.getString("text");
                String decodedMessage = SystemHelper.urlDecode(text);
                if (!SystemHelper.isValidJson(decodedMessage)) return;
                JSONObject message = new JSONObject(decodedMessage);
                String type = message.getString("type");
                Message msg = Message.obtain();
                // Player controls are sent as Messages so that they run on the handler thread,
                // while order, queue and favorite requests call their methods directly from the
                // listener.
                switch (type) {
                    case "order":
                        //处理点歌逻辑
                        if (message.has("params")) {
                            // "params" is itself a JSON string whose "item" object is mapped onto
                            // SongItem by Gson, field by field.
                            JSONObject songItem = new JSONObject(message.getString("params"));
                            JSONObject songInfo = songItem.getJSONObject("item");
                            Gson gson = new Gson();
                            Type songItemType = new TypeToken<SongItem>() {
                            }.getType();
                            SongItem item = gson.fromJson(String.valueOf(songInfo), songItemType);
                            orderSong(item);
                        }
                        break;
                    case "toggle_vol":
                        // A params value of 1 means volume up (10003); any other integer means
                        // down (10004).
                        msg.what = message.getInt("params") == 1 ? 10003 : 10004;
                        sendMessage(msg);
                        break;
                    case "toggle_c":
                        //处理换唱逻辑
                        msg.what = R.id.track_btn;
                        Bundle trackData = new Bundle();
                        // Toggles against the last value dispatched on the main thread; the
                        // track_btn case then checks that the player has audio streams before
                        // applying it.
                        trackData.putBoolean("isOriginal", !getOriginalTrackState().getValue());
                        msg.setData(trackData);
                        sendMessage(msg);
                        break;
                    case "reset":
                        msg.what = R.id.reset_btn;
                        sendMessage(msg);
                        break;
                    case "toggle_p":
                        msg.what = R.id.play_btn;
                        Bundle pause = new Bundle();
                        pause.putBoolean("isPlaying", !getPlayingState().getValue());
                        msg.setData(pause);
                        sendMessage(msg);
                        break;
                    case "next":
                        //处理切歌逻辑
                        msg.what = R.id.next_btn;
                        sendMessage(msg);
                        break;
                    case "delByIndex":
                    case "topByIndex":
                        // Both actions take a queue position; handleQueueAction checks its range.
                        int index = message.getInt("params");
                        handleQueueAction(type, index);
                        break;

                    case "favorite_add":
                    case "favorite_remove":
                        if (message.has("params")) {
                            JSONObject songItem = new JSONObject(message.getString("params"));
                            JSONObject songInfo = songItem.getJSONObject("item");
                            Gson gson = new Gson();
                            Type songItemType = new TypeToken<SongItem>() {
                            }.getType();
                            SongItem item = gson.fromJson(String.valueOf(songInfo), songItemType);
                            toggleFavorite(item);
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        });
    }

    /**
     * Deletes or promotes a queued song by position, then pushes the new queue to the server and
     * the UI.
     */
    private void handleQueueAction(String type, int index) {
        // Out-of-range positions are ignored, and so is index 0 while a queued song is playing,
        // because that entry is the song on screen.
        if (index < 0 || index >= mediaList.size() || (index == 0 && mCurrentItem != null)) {
            return;
        }
        if (type.equals("delByIndex")) {
            mediaList.remove(index);
        } else {
            // Move the chosen song right behind the one that is playing.
            MediaItem mediaItem = mediaList.remove(index);
            // Inserts right after the playing song, e.g. [A,B,C,D] with index 3 gives [A,D,B,C];
            // when nothing is queued, min(1,0) puts it at 0.
            mediaList.add(Math.min(1, mediaList.size()), mediaItem);
        }
        refreshPlaylistUi();
    }

    // Rejects calls that arrive within 300 ms of the previous accepted one.
    public boolean allowOperation() {
        // Only accepted calls move the timestamp, so calls at 0, 200 and 400 ms give accept,
        // reject, accept (400 - 0 is at least 300).
        long currentTime = System.currentTimeMillis();
        long THRESHOLD = 300;
        if (currentTime - lastOperationTime < THRESHOLD) {
            Log.d(VideoPlayerManager.class.getSimpleName(), "操作过快，已拦截");
            return false;
        }
        lastOperationTime = currentTime;
        return true;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public MutableLiveData<Boolean> getPlayingState() {
        return playingState;
    }

    public void setPlayingState(boolean isPlaying) {
        // postValue lets this be called from the handler thread; several rapid posts can merge
        // into a single observer callback.
        playingState.postValue(isPlaying);
    }


    public MutableLiveData<Boolean> getScoreVisible() {
        return scoreVisible;
    }

    public void setScoreVisible(boolean isVisible) {
        // Score visibility and the UI's fullscreen mode are switched together.
        scoreVisible.postValue(isVisible);
        if (playerRef != null) {
            playerRef.get().setFullscreen(isVisible);
        }
    }


    public void refreshSurface() {
        if (mMediaPlayer != null) {
            mMediaPlayer.notifyRefreshSurface();
        }
    }

    /**
     * The surface attach and the listener setup are both posted, so they run in that order on the
     * handler thread after any work already queued.
     */
    public void setMediaPlayer(IMediaPlayer player) {
        if (mMediaPlayer == player) return;
        mMediaPlayer = player;
        if (mMediaPlayer != null) {
            scheduleSurfaceAttach();
        }
        // Listeners are registered even when player is null; initPlayerListener then dereferences
        // mMediaPlayer.
        post(this::initPlayerListener);

    }

    /**
     * Unlike setMediaPlayer, this first removes the main surface frame from the old player before
     * switching.
     */
    public void replaceMediaPlayer(IMediaPlayer player) {
        if (mMediaPlayer == player) return;
        if (mMediaPlayer != null) {
            releaseSurfaceView();
        }
        mMediaPlayer = player;
        if (mMediaPlayer != null) {
            scheduleSurfaceAttach();
        }
        post(this::initPlayerListener);
    }

    /**
     * Re-adds the stored main surface to the current player through a posted attach.
     */
    public void reattachSurface() {
        if (mSurface != null) {
            setDelayedSurface(mSurface);
        }
    }

    private void scheduleSurfaceAttach() {
        post(this::attachSurfaceView);
    }

    /**
     * Tries a local copy first, then online playback, and otherwise skips to the next song.
     */
    public void playItem(MediaItem mediaItem) {
        SystemHelper instance = SystemHelper.getInstance();
        // The audio track is chosen before the source opens, so startAfterScoreCheck can select it
        // as soon as playback starts.
        zTrack = mediaItem.getzTrack();
        selectAudioTrackMode(originalTrackState.getValue());
        if (playerRef != null) {
            playerRef.get().updateShowName(mediaItem);
        }
        if (songBox != null) {
            // A song counts as local only if its row has a non-zero local flag and the stored path
            // still exists on disk; otherwise it falls through to online playback.
            Query<ListModel> query = songBox.query().equal(ListModelInfo.songIdProperty, mediaItem.getSongId()).build();
            if (query.count() > 0) {
                ListModel list = query.findFirst();
                if (list != null && list.local != 0 && instance.fileExists(list.path)) {
                    openSource(list.path);
                    return;
                }
            }
        }


        // The online source is a JSON request string (song number, codec flag, resolution, "ls")
        // rather than a file path; the DownloadBean names the hash-based cache file.
        if (instance.isEnabled()) {
            //网络播放
            String fileName = instance.getHashPath(mediaItem.getSongId(), true);
            DownloadBean bean = new DownloadBean(mediaItem.getSongName(), String.valueOf(mediaItem.getSongId()), fileName);
            bean.playWithDownload = false;
            JSONObject extra = new JSONObject();
            try {
                // Resolution defaults to "480" unless the config object supplies a "resolution"
                // string.
                String resolution = "480";
                if (instance.getConfig() != null && instance.getConfig().has("resolution")) {
                    resolution = instance.getConfig().getString("resolution");
                }
                extra.put("musicno", mediaItem.getSongId());
                extra.put("is265", "0");
                extra.put("resolution", resolution);
                extra.put("ls", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any pending background download of the same song is removed before the streamed
            // playback opens it.
            SongDownloadManager.getInstance().removeSongAsync(mediaItem.getSongId());
            Log.d("playsongInfo", extra.toString());
            openVideo(extra.toString(), bean);


        } else {
            // Without a local file or online access the song can't play, so a next_btn message
            // moves on through playNext.
            Message msg = Message.obtain();
            msg.what = R.id.next_btn;
            sendMessage(msg);
        }
    }

    /**
     * Forgets the secondary surface and removes its frame info from the player; the main surface
     * is unaffected.
     */
    public void releaseSecondarySurface() {

        if (secondarySurface != null) {
            secondarySurface = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.removeSurfaceFrame(secondaryFrameInfo);
        }
    }

    public void releaseSurfaceView() {
        Log.d("VideoPlayerManager", "clearVideoView");
        if (mSurface != null) {
            mSurface = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.removeSurfaceFrame(surfaceFrameInfo);
        }
    }

    /**
     * Records the source only if setDataSource did not throw, so retryOpen never repeats a source
     * that failed to set.
     */
    private void setSourcePlayer(String data, DownloadBean downloadBean) {
        try {
            mMediaPlayer.setDataSource(data, downloadBean);
            mfilePath = data;
            this.downloadBean = downloadBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null downloadBean marks a plain local path, which is how retryOpen tells the two kinds of
     * source apart.
     */
    private void setPlayerSource(String data) {
        mMediaPlayer.setDataSource(data);
        mfilePath = data;
        this.downloadBean = null;
    }

    /**
     * The source is set inside prepareAndPlay's callback, so the UI controls when the player is
     * prepared.
     */
    public void openSource(String data) {
        playerRef.get().prepareAndPlay(() -> setPlayerSource(data));
    }

    /**
     * Shows the intro overlay while the stream loads; updateProgress hides it once playback passes
     * 2.5 s.
     */
    public void openVideo(String data, DownloadBean bean) {
        Log.d("openVideo", data);
        setIntroVisible(true);
        playerRef.get().prepareAndPlay(() -> setSourcePlayer(data, bean));
    }

    /**
     * Does nothing until a source has been recorded; it reuses the original open path, including
     * openVideo's intro overlay.
     */
    public void retryOpen() {
        if (mMediaPlayer != null) {
            String data = mfilePath;
            if (data != null) {
                DownloadBean bean = downloadBean;
                if (bean != null) {
                    openVideo(data, bean);
                } else {
                    openSource(data);
                }
            }
        }
    }

    /**
     * Kept so that releaseSurfaceView can later remove the same frame object it added.
     */
    SurfaceFrameInfo surfaceFrameInfo;
    private Surface secondarySurface;

    SurfaceFrameInfo secondaryFrameInfo;

    /**
     * Wraps whatever mSurface currently holds, which can be null, in a new frame and adds it to
     * the player.
     */
    private void attachSurfaceView() {
        if (mMediaPlayer != null) {
            surfaceFrameInfo = new SurfaceFrameInfo(mSurface);
            mMediaPlayer.addSurfaceFrame(surfaceFrameInfo);
        }
    }

    /**
     * Normally adds the secondary surface as an extra frame; in simulated mode, when a reset is
     * requested, it instead clears and resets the player's single surface.
     */
    private void attachFrameSurface() {
        if (mMediaPlayer != null) {
            secondaryFrameInfo = new SurfaceFrameInfo(secondarySurface);
            if (SystemHelper.getInstance().isSimulated() && Boolean.TRUE.equals(getSurfaceResetNeeded().getValue())) {
                mMediaPlayer.setSurface(null);
                mMediaPlayer.setSurface(secondarySurface);
            } else {
                mMediaPlayer.addSurfaceFrame(secondaryFrameInfo);
            }
        }
    }

    /**
     * Stores the surface now, but the player is touched only from the handler thread.
     */
    public void setSecondarySurface(Surface surface) {
        secondarySurface = surface;
        post(this::attachFrameSurface);
    }

    /**
     * Keeps the surface for reattachSurface and adds it to the current player in a posted task.
     */
    public void setDelayedSurface(Surface surface) {
        this.mSurface = surface;
        Log.d("VideoPlayerManager", "mSurface-----" + mSurface);
        scheduleSurfaceAttach();
    }

    /**
     * Forwards a progress value to the UI's full-screen view.
     */
    public void setD(double value) {
        if (playerRef.get() != null) {
            playerRef.get().updateFullScreenProgress(value);
        }
    }

    /**
     * Must run after mMediaPlayer is set; the setters post it so that listeners are installed on
     * the handler thread.
     */
    private void initPlayerListener() {
        mMediaPlayer.setOnPreparedListener(this::handlePrepared);
        mMediaPlayer.setOnCompletionListener(this::onCompletion);
        mMediaPlayer.setOnErrorListener(this::onError);
        mMediaPlayer.setOnVideoRunningListener(this::onVideoRunning);
        mMediaPlayer.setOnSeekCompleteListener(VideoPlayerManager::onSeekComplete);
        mMediaPlayer.setOnInfoListener(VideoPlayerManager::onInfo);


        // Progress reports are tagged with the current queued song only; while a fallback song
        // plays, nothing is reported.
        mMediaPlayer.setOnCacheDownloadListener(new IMediaPlayer.OnCacheDownloadListener() {
            @Override
            public void onCacheDownloadProgress(String path, int progress) {
                if (mCurrentItem != null) {
                    SongItem songItem = new SongItem(mCurrentItem.getSongName(), mCurrentItem.getSingerName());
                    songItem.setSongId(mCurrentItem.getSongId());
                    notifyDownloadProgress(songItem, progress);
                }

            }

            @Override
            public void onCacheFileDownloaded(String file, String filePath, int code) {

                // The finished cache file is renamed by dropping its last extension, e.g.
                // "/c/12.mp4.tmp" becomes "/c/12.mp4"; a name without a dot makes substring throw,
                // which ends in the catch below.
                int dotIndex = file.lastIndexOf('.');

                try {
                    // 创建原始文件对象
                    File originalFile = new File(file);
                    // 创建新文件对象
                    File renamedFile = new File(file.substring(0, dotIndex));

                    // 检查原始文件是否存在
                    if (originalFile.exists()) {
                        // 尝试重命名文件
                        boolean success = originalFile.renameTo(renamedFile);

                        // A successful rename registers the file as a local song so that playItem
                        // can later play it from disk.
                        if (success) {
                            //视频下载完处理

                            if (mCurrentItem != null) {
                                String initial = SystemHelper.getPinyinInitials(mCurrentItem.getSongName() + mCurrentItem.getSingerName());
                                playerRef.get().addLocalSong(mCurrentItem.getSongName(), mCurrentItem.getSingerName(), mCurrentItem.getSongId(), renamedFile.getAbsolutePath(), initial,
                                        mCurrentItem.getzTrack(), mCurrentItem.getIs_vip(), mCurrentItem.isFree());

                            } else {
                                // While a fallback song plays mCurrentItem is null, so the
                                // fallback item describes the file.
                                String initial = SystemHelper.getPinyinInitials(mFallbackItem.getSongName() + mFallbackItem.getSingerName());
                                playerRef.get().addLocalSong(mFallbackItem.getSongName(), mFallbackItem.getSingerName(), mFallbackItem.getSongId(), renamedFile.getAbsolutePath(), initial,
                                        mFallbackItem.getzTrack(), mFallbackItem.getIs_vip(), mFallbackItem.isFree());
                            }


                        } else {
                            // 重命名失败
                            Log.d("VideoPlayerManager", "Rename Error File rename failed");
                        }
                    } else {
                        // 原始文件不存在
                        Log.d("VideoPlayerManager", "File Not Found The specified file does not exist");
                    }
                } catch (Exception e) {
                    // 捕获任何其他异常
                    Log.d("VideoPlayerManager", "Exception" + e.getMessage());
                    // Any exception during rename or registration shows a download-failure toast.
                    playerRef.get().showToast("视频下载失败,请检查网络连接或设置中更改DNS重试", 3);
                }

            }
        });


    }

    /**
     * Starting playback depends on audio focus: with focus refused, the prepared song is never
     * started here.
     */
    private void handlePrepared(IMediaPlayer mp) {
        Log.d("VideoPlayerManager", "onPrepared: " + audioTrack);
        // requestAudioFocus's result is stored in scoreSupported and gates everything below.
        scoreSupported = playerRef.get().requestAudioFocus();
        reloadCount = 0;
        errorCount = 0;
        if (scoreSupported) {
            errorFlag = false;
            // mp.start runs only once the score check answers, which can be immediate or after a
            // score file download.
            checkScoreData(supported -> startAfterScoreCheck(mp, supported));
            if ((Boolean.TRUE.equals(scoreEnabled.getValue()))) {
                ScoreManager.getInstance().setStartTime(0L);
            }
            // Runs right after the check is requested, so with an asynchronous check the volume is
            // set before start.
            mMediaPlayer.setVolume(volume);
        }

    }


    private void onCompletion(IMediaPlayer mp) {
        Log.d("VideoPlayerManager", "onCompletion: ");
        playNext();
    }

    /**
     * Set when an error retry is skipped because the UI is paused; handlePrepared clears it, and
     * isErrorPending exposes it.
     */
    private boolean errorFlag = false;


    /**
     * Runs one second after an error; while the UI is paused it only sets errorFlag instead of
     * reopening.
     */
    private void retryPlayMusic() {

        if (playerRef.get().isPaused()) {
            errorFlag = true;
            return;
        }

        Log.d("VideoPlayerManager", "onError: what" + mMediaPlayer.getCurPosition());
        retryOpen();
    }


    /**
     * Retries the same song up to five times, then skips to the next one; after ten skips without
     * a successful prepare in between, it stops retrying.
     */
    private boolean onError(IMediaPlayer mp, int what, int extra) {
        Log.d("VideoPlayerManager", "onError: what" + what + "extra=" + extra);
        isProcess = true;
        // Trace: errors 1 to 5 raise errorCount to 5 and each schedules a retry; error 6 hits this
        // branch, skips the song, raises reloadCount and resets errorCount.
        if (errorCount == 5) {
            playerRef.get().showToast("曲目" + (mCurrentItem == null ? mFallbackItem.getSongName() : mCurrentItem.getSongName()) + "加载失败，已为您切换下一首", 2);
            playNext();
            reloadCount += 1;
            errorCount = 0;
            return true;
        }

        errorCount += 1;

        // Reached once ten songs have been skipped; it gives up without scheduling a retry and
        // resets reloadCount.
        if (reloadCount == 10) {
            playerRef.get().showToast("多次尝试重新加载失败，已为您取消重新加载", 2);
            reloadCount = 0;
            return true;
        }

        // Returning false lets the player apply its own error handling as well; the true returns
        // above mark the error as handled here.
        postDelayed(this::retryPlayMusic, 1000);
        return false;
    }


    /**
     * Called once frames are actually playing; this is where the scorer is attached and the
     * progress timer started, not in handlePrepared.
     */
    private void onVideoRunning(IMediaPlayer mp) {
        if ((Boolean.TRUE.equals(scoreEnabled.getValue()))) {
            mScoreManager.attach(mMediaPlayer, String.valueOf(mCurrentItem == null ? mFallbackItem.getSongId() : mCurrentItem.getSongId()), playerRef.get().getLyricView());
        }
        Log.d("VideoPlayerManager", "onVideoRunning: ");
        // Refreshed per song because the number of streams decides how updateAudioTrack switches
        // between original vocal and accompaniment.
        audioStreamCount = mp.getAudioStreamCount();
        setPlayingState(true);
        setPausedState(false);
        // Starts the periodic updateProgress calls that feed the UI and the intro overlay.
        delayer.schedule();
        handleChargeFlag();
    }


    private static void onSeekComplete(IMediaPlayer mp) {
        Log.d("VideoPlayerManager", "onSeekComplete: ");
    }

    private static void onInfo(IMediaPlayer mp, int what, int extra) {
        Log.d("VideoPlayerManager", "onInfo: what=" + what + "extra=" + extra);
    }


    /**
     * If scoring is on but the song has no score data, scoring is switched off with a tip before
     * the song starts anyway.
     */
    private void startAfterScoreCheck(IMediaPlayer mp, boolean isSupported) {
        Log.d("initPlayerListener", mMediaPlayer + "---" + audioTrack);
        if ((Boolean.TRUE.equals(scoreEnabled.getValue())) && !isSupported) {
            setScoreEnabled(false);
            showTip("当前歌曲不支持评分", 3);
        }
        mp.start();
        // The track picked in playItem and the stored tone are applied only after start; isProcess
        // then reopens playNext.
        mMediaPlayer.selectAudioStream(audioTrack);
        mMediaPlayer.setToneValue(toneValue);
        isProcess = true;
    }


    /**
     * Answers through the callback: immediately when there is no scorer (false) or when the cached
     * "new_<id>.txt" file exists (true), otherwise after ScoreManager's download finishes.
     */
    private void checkScoreData(ScoreCheckCallback scoreCheckCallback) {
        // Blocks playNext (when scoring is on and visible) until startAfterScoreCheck or
        // finishScoring sets isProcess back to true.
        isProcess = false;
        String songId = String.valueOf(mCurrentItem == null ? mFallbackItem.getSongId() : mCurrentItem.getSongId());
        Log.d("downloadScoreFile", songId);

        if (mScoreManager == null) {
            scoreCheckCallback.onScoreChecked(false);
            return;
        }

        // A cached score file skips the download; its name is built from the cache path and the
        // song id.
        if (SystemHelper.getInstance().fileExists(mScoreManager.getCachePath() + "/new_" + songId + ".txt")) {
            scoreCheckCallback.onScoreChecked(true);
            return;
        }


        // A failed download reports false, which turns scoring off or leaves it off.
        ScoreManager.getInstance().startRecording(songId, new DownloadCallback() {
            @Override
            public void onDownloaded(String id, String path) {
                Log.d("onDownloaded", id + path);
                scoreCheckCallback.onScoreChecked(true);
            }

            @Override
            public void onDownloadFailed(String id, int type, int code, String msg) {
                Log.d("onDownloaded", id + msg);
                scoreCheckCallback.onScoreChecked(false);
            }
        });
    }


    public interface ScoreCheckCallback {
        void onScoreChecked(boolean isSupported);
    }

    /**
     * Posted by scheduleHideControls; it only posts false when the controls are shown.
     */
    private void hideControlsIfVisible() {
        if (Boolean.TRUE.equals(controlsVisible.getValue())) {
            setControlsVisible(false);
        }
    }

    public int getToneValue() {
        return toneValue;
    }

    public MutableLiveData<Boolean> getControlsVisible() {
        return controlsVisible;
    }

    public MutableLiveData<Boolean> getPausedState() {
        return pausedState;
    }

    public void setPausedState(boolean isEnable) {
        pausedState.postValue(isEnable);
    }

    public MutableLiveData<Boolean> getIntroVisible() {
        return introVisible;
    }

    private void setOriginalTrackState(boolean isEnable) {
        originalTrackState.postValue(isEnable);
    }

    /**
     * Showing the controls also starts the five-second auto-hide.
     */
    public void setControlsState(boolean isEnable) {
        setControlsVisible(isEnable);
        if (isEnable) {
            scheduleHideControls();
        }
    }

    /**
     * Cancelling first means repeated calls restart the five-second countdown instead of stacking
     * hides.
     */
    public void scheduleHideControls() {
        removeCallbacks(hideControlsTask);
        postDelayed(hideControlsTask, 5000);
    }

    private void setControlsVisible(boolean isEnable) {
        controlsVisible.postValue(isEnable);
    }

    /**
     * Updates audioTrack even with no player, so the next song starts on the chosen track.
     */
    public void updateAudioTrack(boolean isOri) {
        selectAudioTrackMode(isOri);
        if (mMediaPlayer == null) {
            return;
        }
        // With two or more streams the track is a stream index; with zero or one the same index is
        // passed as a channel mode.
        if (audioStreamCount > 1) {
            mMediaPlayer.selectAudioStream(audioTrack);
        } else {
            mMediaPlayer.setAudioChannelMode(audioTrack);
        }
    }

    /**
     * Called by the delayer: it syncs the score timeline, toggles the intro overlay and reports
     * progress in seconds.
     */
    private void updateProgress() {

        if ((Boolean.TRUE.equals(scoreEnabled.getValue()))) {
            ScoreManager.getInstance().setStartTime(mMediaPlayer.getCurPosition());
        }

        boolean isIntro = false;

        if (mMediaPlayer != null) {
            // Positions are in milliseconds, e.g. 2400 ms gives 2.4 s, so the intro stays visible;
            // from 2500 ms on it hides.
            isIntro = mMediaPlayer.getCurPosition() / 1000.0 < 2.5;
            setIntroVisible(isIntro);
        }
        if (playerRef.get() != null) {
            playerRef.get().onPlaybackProgress(mMediaPlayer.getCurPosition() / 1000.0);
        }
    }

    private void setIntroVisible(boolean isEnable) {
        introVisible.postValue(isEnable);
    }


    public ArrayList<MediaItem> getPlaylist() {
        return mediaList;
    }

    public MutableLiveData<Integer> getMediaListSize() {
        return mediaListSize;
    }

    public MediaItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Finishes the current song and advances the queue, or plays a random fallback when the queue
     * is empty.
     */
    public void playNext() {

        // While a score check is still pending and the score view is up, the skip is dropped so
        // scoring is not cut off mid-check.
        if (Boolean.TRUE.equals(scoreEnabled.getValue())) {
            if (Boolean.TRUE.equals(scoreVisible.getValue())) {
                if (!isProcess) return;
            }
        }

        // Cleared here and restored by the next song's score check in startAfterScoreCheck, or by
        // onError.
        isProcess = false;


        try {
            JSONObject object = SystemHelper.getInstance().getConfig();
            // When the "is_yinjixie_charge" config flag is true, the finished song and its play
            // position in ms are reported to RoyaltyReporter before the player moves on.
            if (object != null && object.has("is_yinjixie_charge")){
                if (object.getBoolean("is_yinjixie_charge")){
                    if (mCurrentItem != null){
                        RoyaltyReporter.getInstance().reportPlay(mCurrentItem.getSongName(),mCurrentItem.getSingerName(),String.valueOf(mCurrentItem.getSongId()),(int)mMediaPlayer.getCurPosition());
                    }else {
                        RoyaltyReporter.getInstance().reportPlay(mFallbackItem.getSongName(),mFallbackItem.getSingerName(),String.valueOf(mFallbackItem.getSongId()),(int)mMediaPlayer.getCurPosition());
                    }

                }
            }
        } catch (JSONException e) {
            Log.e("JSONException",e.getMessage());
        }

        clearPlayerState();
        Log.d("VideoPlayerManager", "next----");

        // The head is the song that just ended; removing it makes the next queued song the head.
        if (!mediaList.isEmpty()) {
            mediaList.remove(0);
        }

        MediaItem nextItem = null;
        // nextItem is the song after the new head, shown in the UI as "up next"; it stays null
        // when only one song is left.
        if (mediaList.size() > 0) {
            MediaItem firstItem = mediaList.get(0);
            if (mediaList.size() > 1) {
                nextItem = mediaList.get(1);
            }
            mCurrentItem = firstItem;
            playItem(firstItem);
        } else {
            // mCurrentItem is set to null before pickRandomSong, so the fallback song is never
            // treated as a queued one.
            mCurrentItem = null;
            pickRandomSong();
        }
        notifyMediaItemNext(mCurrentItem, nextItem);
        updateListSize();
        syncMediaListToServer();

        OrderedPopup popUp = SystemHelper.getInstance().getOrderedPopup();
        if (popUp != null && popUp.isShowing()) {
            popUp.refreshList(mediaList);
        }
    }

    /**
     * Pauses the progress timer and both scorers along with the player, so score time does not
     * advance during a pause.
     */
    public void pausePlayback() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.pause();
        delayer.pause();
        if ((Boolean.TRUE.equals(scoreEnabled.getValue()))) {
            mScoreManager.pause();
            ScoreManager.getInstance().pause();
        }
    }

    /**
     * Resumes only if audio focus is granted; otherwise playback stays paused while playingState
     * may already say playing.
     */
    public void resumeIfPlaying() {
        scoreSupported = playerRef.get().requestAudioFocus();
        if (scoreSupported) {
            resumePlayback();
        }
    }

    public void resumePlayback() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.resume();
        delayer.resume();
        if ((Boolean.TRUE.equals(scoreEnabled.getValue()))) {
            mScoreManager.resume();
            ScoreManager.getInstance().resume();
        }
    }

    //设置评分状态
    public MutableLiveData<Boolean> getScoreEnabled() {
        return scoreEnabled;
    }

    /**
     * Enabling is asynchronous: scoreEnabled becomes true only after checkScoreData confirms data
     * in finishScoring. Disabling posts false at once.
     */
    public void setScoreEnabled(boolean isOpenScore) {
        Log.d("setIsOpenScore", "" + isOpenScore);
        if (isOpenScore) {
            // isOpenScore is always true on this branch, so finishScoring posts true when the data
            // exists.
            checkScoreData(supported ->
                    finishScoring(isOpenScore, supported)
            );
        } else {
            scoreEnabled.postValue(isOpenScore);
            ScoreManager.getInstance().stop2();
        }

    }

    /**
     * Attaches the scorer to the current or fallback song when data exists; otherwise it shows a
     * tip and posts false.
     */
    private void finishScoring(boolean isOpenScore, boolean isSupported) {
        if (isSupported) {
            String songId = String.valueOf(mCurrentItem == null ? mFallbackItem.getSongId() : mCurrentItem.getSongId());
            mScoreManager.attach(mMediaPlayer, songId, playerRef.get().getLyricView());
            scoreEnabled.postValue(isOpenScore);
        } else {
            showTip("当前歌曲不支持评分", 3);
            scoreEnabled.postValue(false);
        }
        // Reopens playNext, which checkScoreData had blocked.
        isProcess = true;
    }


    public MutableLiveData<Boolean> getOriginalTrackState() {
        return originalTrackState;
    }

    /**
     * Adopts the caller's list object as the queue, so later changes to either list are shared;
     * the server and the UI are refreshed at once.
     */
    public void setPlaylist(ArrayList<MediaItem> playlist) {
        this.mediaList = playlist;
        refreshPlaylistUi();
    }

    public MutableLiveData<Boolean> getSurfaceResetNeeded() {
        return needSurfaceReset;
    }

    public void setSurfaceResetNeeded(boolean state) {
        needSurfaceReset.postValue(state);
    }

    public String getListFirst() {
        if (playerRef.get() != null) {
            List<String> list = playerRef.get().getDnsServers();
            if (list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }


    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public String getUserId() {
        return userId;
    }

    /**
     * Replaces the reference only when a different player is bound, leaving an existing reference
     * to the same player in place.
     */
    public void bindPlayer(VideoPlayer player) {
        if (playerRef == null || playerRef.get() != player) {
            playerRef = new WeakReference<>(player);
        }
    }

    public void setVolume(int value) {
        Log.d("setVolume--", "" + value);
        this.volume = value;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(value);
        }
    }

    public void setToneValue(int value) {
        this.toneValue = value;
        if (mMediaPlayer != null) {
            mMediaPlayer.setToneValue(value);
        }
    }

    public void showTip(String message, int type) {
        if (playerRef.get() != null) {
            playerRef.get().showToast(message, type);
        }
    }

    public void refreshPlayerView() {
        if (playerRef != null) {
            playerRef.get().refreshActivityOnUi();
        }
    }

    public void dismissPlayer() {
        playerRef.get().resetPlayer();
    }

    /**
     * Re-runs SDK init with the same curl timeout and DNS list; errors retry recursively through
     * this same method.
     */
    public void reInitPlayer() {
        String macAddress = SystemHelper.getInstance().getMacAddress();
        // Without a MAC address a fixed id is sent as the device serial.
        String deviceSN = macAddress != null ? macAddress : "12345";
        getListFirst();
        int timeout = 15;
        Config.getSdkConfig().setCurlTimeOut(timeout).setCurlDnsServers(dnsServers);
        FactoryMediaPlayer.getInstance().reInitPlayer(deviceSN, new InitPlayerCallback() {
            @Override
            public void onComplete() {
                sdkInitErrorCount = 0;
                Log.d("VideoPlayerManager", "initPlayer = success");
            }

            @Override
            public void onError(int errorCodeType, int errorCode, String errorMsg) {
                Log.d("VideoPlayerManager", "onError: errorCodeType =" + errorCodeType + " errorCode = " + errorCode + " errorMsg=" + errorMsg);
                // sdkInitErrorCount goes 0→1→2→3→4 over four retries; the fifth error in a row
                // shows the failure toast and stops.
                if (sdkInitErrorCount == 4) {
                    playerRef.get().showToast("播放器初始化失败，请检查网络连接后重试", 3);
                } else {
                    sdkInitErrorCount++;
                    reInitPlayer();
                }

            }

            @Override
            public void reInitComplete() {
                sdkInitErrorCount = 0;
                // The first successful re-init marks the SDK ready and loads a default song if
                // nothing is playing; later ones only notify the splash screen.
                if (!sdkInitialized) {
                    sdkInitialized = true;
                    loadSongsIfEmpty();
                }
                SplashScreenManager.getInstance().onInitSuccess();
                Log.d("VideoPlayerManager", "reInitPlayer = success");
            }
        });
    }

    /**
     * Loads a default song only when neither a queued nor a fallback song exists, so an SDK init
     * does not interrupt playback.
     */
    private void loadSongsIfEmpty() {
        if (getCurrentItem() == null && getFallbackItem() == null) {
            loadDefaultPlaylist();
        }
    }

    public boolean isReady() {
        return sdkInitialized;
    }

    public boolean isScoreSupported() {
        return scoreSupported;
    }

    public void setScoreSupported(boolean scoreSupported) {
        this.scoreSupported = scoreSupported;
    }

    /**
     * When the charge config flag is true, the UI refreshes its charge state each time a song
     * starts running.
     */
    public void handleChargeFlag() {
        JSONObject object = SystemHelper.getInstance().getConfig();
        if (object != null) {
            try {
                if (object.has("is_yinjixie_charge") && object.getBoolean("is_yinjixie_charge")) {
                    playerRef.get().refreshChargeStateOnUi();
                }
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }
        }
    }


    /**
     * Posts the whole queue, with name, singer, id, path and zTrack per song, to the server's
     * playlist endpoint with the device token.
     */
    public void syncMediaListToServer() {

        JSONObject jsonObject = new JSONObject();
        JSONArray plist = new JSONArray();

        // An empty queue sends nothing, so the server keeps the last non-empty list it received.
        if (mediaList.size() == 0) return;

        for (MediaItem item : mediaList) {
            JSONObject model = new JSONObject();
            try {
                model.put("songName", item.getSongName());
                model.put("singerName", item.getSingerName());
                model.put("songid", item.getSongId());
                model.put("path", item.getPath());
                model.put("zTrack", item.getzTrack());

                plist.put(model);
            } catch (JSONException e) {
                Log.e("JSONException",e.getMessage());
            }
        }

        try {
            jsonObject.put("plist", plist);
        } catch (JSONException e) {
            Log.e("JSONException",e.getMessage());
        }
        // The token is appended to the query; replies are only logged.
        String path = "https://media.example/karaoke_sdk/t/plist/set?token=" + SystemHelper.getInstance().getToken();
        HttpClient.getInstance().post(path, jsonObject.toString(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("sendSocketMessage", "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("SecondFragment", "Unexpected response code: " + response.code());
                    return;
                }
                String responseBody = response.body().string();
                Log.d("sendSocketMessage", responseBody);

            }
        });
    }

    public boolean isErrorPending() {
        return errorFlag;
    }

    /**
     * Appends the song and starts it at once when no queued song is current, which also replaces a
     * fallback song that is playing.
     */
    public void addMedia(MediaItem item) {
        mediaList.add(item);
        syncMediaListToServer();
        // The new item becomes current only if nothing queued was playing; otherwise it waits its
        // turn in mediaList.
        if (mCurrentItem == null) {
            mCurrentItem = item;
            playItem(mCurrentItem);
        }

        MediaItem nextItem = mediaList.size() > 1 ? mediaList.get(1) : null;
        updateListSize();
        notifyMediaItemNext(mCurrentItem, nextItem);
        String initial = SystemHelper.getPinyinInitials(item.getSongName() + item.getSingerName());
        playerRef.get().addHistory(item.getSongName(), item.getSingerName(), item.getSongId(), initial, item.getIs_vip(), item.isFree());
        playerRef.get().showToast(item.getSingerName() + "的" + item.getSongName() + "已添加到已点列表", 1);
    }

    /**
     * Online, it looks up the song's vocal track on the server before queueing; offline, it queues
     * with the given zTrack only when a local path is given.
     */
    public void addSongByNumber(int songId, String songName, String singerName, String path, int zTrack, int local, int isVip, boolean isFree) {
        if (SystemHelper.getInstance().isEnabled()) {
            HttpClient.getInstance().get("https://media.example/MusicService.aspx?op=getmusicinfobynos&depot=2&nos=" + songId, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseBody = response.body().string();
                    int track;
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is
                        // true, so a null "result" means the song is unavailable and nothing is
                        // queued.
                        if (object.get("result").equals(null)) {
                            playerRef.get().showToast("该歌曲已下架", 2);
                            return;
                        }
                        JSONArray matches = object.getJSONObject("result").getJSONArray("matches");
                        // Uses the first match's Music_ZTrack; with no matches, or a parse error,
                        // it falls back to track 1.
                        track = matches.length() > 0 ? matches.getJSONObject(0).getInt("Music_ZTrack") : 1;
                    } catch (JSONException e) {
                        Log.e("JSONException", e.getMessage());
                        track = 1;
                    }
                    MediaItem item = new MediaItem(songName, singerName, songId, path, track, local, isVip);
                    item.setFree(isFree);
                    addMedia(item);
                }
            });
        } else if (path != null) {
            MediaItem item = new MediaItem(songName, singerName, songId, path, zTrack, local, isVip);
            item.setFree(isFree);
            addMedia(item);
        } else {
            playerRef.get().showToast("当前设备无网络连接，请连接网络后重试", 3);
        }
    }

    public void saveSong(SongItem item) {
        String initial = SystemHelper.getPinyinInitials(item.getSongName() + item.getSingerName());
        playerRef.get().addLocalSong(item.getSongName(), item.getSingerName(), item.getSongId(), item.getPath(), initial,
                item.getzTrack(), item.getIs_vip(), item.isFree());
    }

    public void notifyMediaItemNext(MediaItem current, MediaItem next) {
        if (playerRef != null) {
            playerRef.get().updateNowPlaying(current, next);
        }
    }

    // Picks the stream/channel index for the original vocal (true) or the accompaniment (false),
    // depending on which track the song stores its original vocal on.
    private void selectAudioTrackMode(boolean originalTrack) {
        if (originalTrack) {
            // zTrack 1: original uses 1 and accompaniment 2; any other zTrack, e.g. 2, reverses
            // this (original 2, accompaniment 1).
            audioTrack = zTrack == 1 ? 1 : 2;
        } else {
            audioTrack = zTrack != 1 ? 1 : 2;
        }
    }

    /**
     * Returns whether the UI lists the song as a favorite; toggleFavorite uses it to decide
     * between add and remove.
     */
    public boolean checkSongAvailable(int songId) {

        if (playerRef == null) return false;

        return (playerRef.get().isFavorite(songId));
    }

    public void clearPlayerState(){
        if (playerRef.get() != null){
            playerRef.get().clearDownloadStatusOnUi();
        }
    }

    public void notifyDownloadProgress(SongItem item, int progress) {
        if (playerRef.get() != null) {
            playerRef.get().postDownloadProgress(item, progress);
        }
    }

    public  boolean queryCacheBoolean(String key){
        if (playerRef.get() != null){
            return playerRef.get().getBooleanPref(key);
        }else {
            return false;
        }
    }
    public int queryCacheFlag(String key){
        if (playerRef.get() != null){
            return playerRef.get().getIntPref(key);
        }else {
            return 0;
        }
    }
    public MediaItem getFallbackItem(){
        return mFallbackItem;
    }

    public  String queryCacheKey(String key){
        if (playerRef.get() != null){
            return playerRef.get().getStringPref(key);
        }
        return null;
    }

    public void setSongParam(String key, int value) {
        if (playerRef.get() != null) {
            playerRef.get().putIntPref(key, value);
        }
    }

    public void setSongMeta(String key, String value) {
        if (playerRef.get() != null) {
            playerRef.get().putStringPref(key, value);
        }
    }

    public void updateSongLocal(String key, boolean value) {
        if (playerRef.get() != null) {
            playerRef.get().putBooleanPref(key, value);
        }
    }

    public void notifyScoreVisibility(boolean enabled) {
        if (playerRef.get() != null) {
            playerRef.get().setQrcodeHidden(enabled);
        }
    }

    public void toggleFavorite(SongItem item) {


        if (playerRef != null) {
            if (checkSongAvailable(item.getSongId())) {
                playerRef.get().removeFavorite(item.getSongId());
            } else {
                String initial = SystemHelper.getPinyinInitials(item.getSongName() + item.getSingerName());
                playerRef.get().addFavorite(item.getSongName(), item.getSingerName(), item.getSongId(), initial, item.getIs_vip(), item.isFree());
            }
        }
    }

    public void orderSong(SongItem item) {
        if (playerRef != null) {
            playerRef.get().orderSong(item, null);
        }
    }

    /**
     * Stops the player, the progress timer and, when scoring is on, both scorers; the queue and
     * the current item are left as they are.
     */
    public void recycle() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        delayer.stop();
        if (Boolean.TRUE.equals(scoreEnabled.getValue())) {
            mScoreManager.stop();
            ScoreManager.getInstance().stop2();
        }
    }

    /**
     * Stops playback now and advances one second later through a posted playNext.
     */
    public void skipCurrent() {
        recycle();
        setPausedState(false);
        postDelayed(this::playNext, 1000L);
    }

    public void attachLyricView(LyricLineView view) {
        if (mScoreManager != null) {
            mScoreManager.setLyricView(view);
        }
    }

    /**
     * Configures logging and network timeouts, then initializes the SDK once; later calls only
     * signal the splash screen.
     */
    public void initPlayerSdk(Context context, String deviceSN) {


        JSONObject object = SystemHelper.getInstance().getConfig();
        try {
            // The "is_log_upload" config flag picks log level 5; a missing or false flag picks 1.
            // HTTP timeouts are 60 in every case.
            if (object != null  && object.has("is_log_upload")){
                if (object.getBoolean("is_log_upload")){
                    Config.getSdkConfig().setLogLevel(5).setHttpTimeout(60, 60, 60);
                }else {
                    Config.getSdkConfig().setLogLevel(1).setHttpTimeout(60, 60, 60);
                }
            }else {
                Config.getSdkConfig().setLogLevel(1).setHttpTimeout(60, 60, 60);
            }
        } catch (JSONException e) {
            Log.e("JSONException",e.getMessage());
        }
        Config.getSdkConfig().setDeviceType(1);
        int timeout = 15;
        Config.getSdkConfig().setCurlTimeOut(timeout).setCurlDnsServers(dnsServers);

        // Returns before creating the scorer again, so the LyricScorer from the first successful
        // init is kept.
        if (sdkInitialized) {
            SplashScreenManager.getInstance().onInitSuccess();
            return;
        }
        // The scorer is created and started before the SDK init, so checkScoreData can use it as
        // soon as the first song is prepared.
        mScoreManager = new LyricScorer(context);
        mScoreManager.start();
        Log.d("initPlayerSdk", deviceSN + sdkInitialized);
        // Registers vodCallback so that SDK song actions reach this manager; failures retry
        // through reInitPlayer.
        FactoryMediaPlayer.getInstance().initPlayer(context, FactoryMediaPlayer.PLAYER_IJK, deviceSN, vodCallback, new InitPlayerCallback() {
            @Override
            public void onComplete() {
                sdkInitErrorCount = 0;
                Log.d("VideoPlayerManager", "initPlayer = success");
                sdkInitialized = true;
                loadSongsIfEmpty();
                SplashScreenManager.getInstance().onInitSuccess();
            }

            @Override
            public void onError(int errorCodeType, int errorCode, String errorMsg) {
                Log.d("VideoPlayerManager", "onError: errorCodeType =" + errorCodeType + " errorCode = " + errorCode + " errorMsg=" + errorMsg);
                if (sdkInitErrorCount == 4) {
                    playerRef.get().showToast("播放器初始化失败，请检查网络连接后重试", 3);
                } else {
                    sdkInitErrorCount++;
                    reInitPlayer();
                }
            }

            @Override
            public void reInitComplete() {

            }
        });
    }

    public void setSongBox(Box<ListModel> songBox) {
        this.songBox = songBox;
    }

    /**
     * Fills localCache and starts one random fallback song; online it mixes local songs with up to
     * 20 server songs.
     */
    public void loadDefaultPlaylist() {
        SystemHelper helper = SystemHelper.getInstance();
        if (helper.isEnabled()) {
            String token = SystemHelper.getInstance().getToken();
            // Requests page 1 with 20 entries of a named song list, authenticated by the device
            // token.
            String path = "https://media.example/apollo/module/songlist?token=" + token + "&page=1&size=20&id=演示专区&unionid=YOUR_UNION_ID&company=sampleco&app_name=pad1";
            HttpClient.getInstance().get(path, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("SecondFragment", "Failed to fetch song list", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.e("SecondFragment", "Unexpected response code: " + response.code());
                        return;
                    }

                    String responseBody = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Gson gson = new Gson();
                        JSONObject data = jsonObject.getJSONObject("data");
                        Type SongItemType = new TypeToken<ArrayList<SongItem>>() {
                        }.getType();
                        ArrayList<SongItem> dataList = gson.fromJson(String.valueOf(data.getJSONArray("list")), SongItemType);
                        if (dataList.size() > 0) {
                            Box<ListModel> box = songBox;
                            if (box != null) {
                                // Takes at most 20 database rows with a non-zero local flag,
                                // starting at offset 0.
                                ArrayList<ListModel> list = (ArrayList<ListModel>) box.query().notEqual(ListModelInfo.localProperty, 0L).build().find(0L, 20L);
                                if (list.size() > 0) localCache.addAll(list);
                                // Server songs are added only when fewer than 10 local entries are
                                // cached; they carry no path, so playItem streams them.
                                if (localCache.size() < 10) {
                                    for (int i = 0; i < dataList.size(); i++) {
                                        SongItem item = dataList.get(i);
                                        ListModel model = new ListModel(item.getSongName(), item.getSingerName(), item.getSongId(), null, null, 1, 2);
                                        localCache.add(model);
                                    }
                                }
                            } else {
                                for (int i = 0; i < dataList.size(); i++) {
                                    SongItem item = dataList.get(i);
                                    ListModel model = new ListModel(item.getSongName(), item.getSingerName(), item.getSongId(), null, null, 1, 2);
                                    localCache.add(model);
                                }
                            }

                        }
                        // Runs even when the server list was empty, playing from whatever local
                        // entries are cached.
                        pickRandomSong();

                    } catch (JSONException e) {
                        Log.e("SecondFragment", "Failed to parse response", e);
                    }
                }
            });
        } else {
            // Offline, only local database songs can be picked; with no songBox, localCache may
            // stay empty and nothing plays.
            Box<ListModel> box = songBox;
            if (box != null) {
                ArrayList<ListModel> list = (ArrayList<ListModel>) box.query().notEqual(ListModelInfo.localProperty, 0L).build().find(0L, 20L);
                if (list.size() > 0) localCache.addAll(list);
            }
            pickRandomSong();

        }


    }

    private void updateListSize() {
        mediaListSize.postValue(mediaList.size());
    }

    private void refreshPlaylistUi() {
        syncMediaListToServer();
        updateListSize();
        MediaItem nextItem = mediaList.size() > 1 ? mediaList.get(1) : null;
        notifyMediaItemNext(mCurrentItem, nextItem);
        OrderedPopup popUp = SystemHelper.getInstance().getOrderedPopup();
        if (popUp != null && popUp.isShowing()) {
            popUp.refreshList(mediaList);
        }
    }

    /**
     * Plays a random localCache entry as the fallback song, leaving mCurrentItem null.
     */
    private void pickRandomSong() {
        // Picks uniformly, e.g. size 7 and Math.random() 0.5 give index 3; an empty cache gives 0,
        // and the check below returns before it is used.
        int index = (int) (Math.random() * localCache.size());

        if (localCache.size() == 0) return;

        ListModel local = localCache.get(index);

        mFallbackItem = new MediaItem(local.songName, local.singerName, local.songId, local.path, local.zTrack, local.local, local.is_vip);
        mFallbackItem.setFree(local.isFree);
        playItem(mFallbackItem);

    }

    /**
     * Translates SDK song requests: orders, queue listing and promotion are handled directly, and
     * player controls are sent as the same Messages the buttons use.
     */
    SimpleVodCallBack vodCallback = new SimpleVodCallBack() {
        @Override
        public void onDealAction(VodRequestAction vodAction, VodReponseAction reponseAction) {
            if (vodAction != null) {
                Log.i("VideoPlayerManager", "action is " + vodAction.getAction());
                MediaSongInfo info = vodAction.getMediaSongInfo();
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                // Cases that return handle the action themselves; cases that break fall through to
                // sending msg with its Bundle.
                switch (vodAction.getAction()) {
                    case VodAction.ACTION_ADD:
                        SongItem item = new SongItem(info.getMusicname(), info.getSingername());
                        item.setSongId(Integer.parseInt(info.getMusicno()));
                        orderSong(item);
                        return;
                    // Answers with the queue's id, name and singer, including the song that is
                    // playing at index 0, and adds a no-song code when the queue is empty.
                    case VodAction.ACTION_LIST:
                        ArrayList<MediaSongInfo> songs = new ArrayList<>();
                        for (MediaItem media : mediaList) {
                            MediaSongInfo song = new MediaSongInfo();
                            song.setMusicno(String.valueOf(media.getSongId()));
                            song.setMusicname(media.getSongName());
                            song.setSingername(media.getSingerName());
                            songs.add(song);
                        }
                        if (songs.isEmpty()) {
                            reponseAction.setResponseCode(ResponseCodeMsg.RESPONSE_CODE_ORDERED_LIST_NO_SONG);
                        }
                        reponseAction.setMediaSongInfo(songs);
                        return;
                    case VodAction.ACTION_CUT:
                        msg.what = R.id.next_btn;
                        break;
                    case VodAction.ACTION_REPLAY:
                        msg.what = R.id.reset_btn;
                        break;
                    case VodAction.ACTION_TRACK_CHANGE:
                        msg.what = R.id.track_btn;
                        data.putBoolean("isOriginal", !getOriginalTrackState().getValue());
                        break;
                    case VodAction.ACTION_STATE_CHANGE:
                        msg.what = R.id.play_btn;
                        data.putBoolean("isPlaying", !getPlayingState().getValue());
                        break;
                    case VodAction.ACTION_VOL_UP:
                        msg.what = 10003;
                        break;
                    case VodAction.ACTION_VOL_DOWN:
                        msg.what = 10004;
                        break;
                    case VodAction.ACTION_STATE_TOPSONG:
                        // Promotes only the first queued entry whose id matches; handleQueueAction
                        // still refuses index 0 while a queued song plays.
                        for (int i = 0; i < mediaList.size(); i++) {
                            if (String.valueOf(mediaList.get(i).getSongId()).equals(info.getMusicno())) {
                                handleQueueAction("topByIndex", i);
                                break;
                            }
                        }
                        return;
                    default:
                        reponseAction.setResponseCode(ResponseCodeMsg.RESPONSE_CODE_UNSUPPORTED_ACTION);
                        return;
                }
                // The Bundle is attached even when empty; only track and play toggles put values
                // in it.
                msg.setData(data);
                sendMessage(msg);
            }
        }
    };
}
