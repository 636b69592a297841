/*
 * Connects the host activity to the shared VideoPlayerManager singleton, which this object binds
 * to in its constructor and drives through pause, resume, recycle and retry calls. It builds the
 * media player through FactoryMediaPlayer and pauses or resumes with the whole process through
 * ProcessLifecycleOwner. It follows audio focus and mirrors playback onto a second display through
 * PlayerPresentation when DisplayManager reports one. It keeps the fullscreen dialog fragment in
 * step with playback and stores favorites, history and downloaded songs in ObjectBox boxes, with
 * small counters in SharedPreferences. UI work is sent through the activity's runOnUiThread and
 * volume changes through a private HandlerThread, so most methods expect the weakly held activity
 * to still be reachable.
 */
package com.pelmezo.ktvplayer.Video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.hjq.toast.ToastParams;
import com.hjq.toast.Toaster;
import com.hjq.toast.style.CustomToastStyle;
import com.pelmezo.ktv.player.mediaplayer.video.FactoryMediaPlayer;
import com.pelmezo.ktv.player.mediaplayer.video.IMediaPlayer;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.MainApplication;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.objectbox.FavoriteModel;
import com.pelmezo.ktvplayer.objectbox.FavoriteModelInfo;
import com.pelmezo.ktvplayer.objectbox.HistoryModel;
import com.pelmezo.ktvplayer.objectbox.HistoryModelInfo;
import com.pelmezo.ktvplayer.objectbox.ListModel;
import com.pelmezo.ktvplayer.objectbox.ListModelInfo;
import com.umeng.analytics.MobclickAgent;

import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;
import app.ui.PlaceholderStub;
import app.ui.PlayerPresentation;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class VideoPlayer implements DefaultLifecycleObserver {

    /**
     * Singleton supplying config JSON, the request token, the simulated flag, the account status
     * and the player views used below.
     */
    SystemHelper sessionManager;

    /**
     * Current player instance; recreatePlayer and resetPlayer swap it and hand the new one to
     * playbackController.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Set by the process-level onPause and cleared by onResume, so it reports whether the app as a
     * whole is in the background.
     */
    private boolean isPausedFlag = false;
    /**
     * Held weakly so this player does not keep a finished activity alive; setActivity can point it
     * at a newer activity.
     */
    private WeakReference<MainActivity> activityRef;
    private final AudioManager audioManager;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private FullscreenPlayerFragment fullScreenDialog;
    /**
     * Posts to workerThread's looper; only postVolumeChange uses it, so AudioManager volume calls
     * stay off the UI thread.
     */
    private final Handler workerHandler;
    /**
     * Started in the constructor and quit in onDestroy; posts made after the quit are not run.
     */
    private final HandlerThread workerThread;
    /**
     * Static so the static AudioFocusListener can reach the same controller without holding it
     * itself.
     */
    private static VideoPlayerManager playbackController;
    /**
     * These three boxes stay null when the application has no BoxStore, and every method that uses
     * one checks for null first.
     */
    private Box<ListModel> listBox;
    private Box<FavoriteModel> favoriteBox;
    private Box<HistoryModel> historyBox;
    /**
     * Last playback position seen by onPlaybackProgress, in the same units as position, used to
     * turn successive callbacks into elapsed play time.
     */
    private double lastPlayPosition = 0.0;
    private DisplayManager displayManager;
    /**
     * Toggled between 1 and 2 by prepareAndPlay in simulated mode; updateModeIcon shows the
     * closed-eye icon for 1 and the open-eye icon otherwise.
     */
    private int displayMode = 1;

    /**
     * Reacts to external displays: an added display may start the presentation, and a removed one
     * tears it down.
     */
    private android.hardware.display.DisplayManager.DisplayListener displayListener;
    /**
     * Non-null only between showPresentation and dismissPresentation.
     */
    private PlayerPresentation secondScreenPresentation;

    /**
     * Order matters: the activity reference must exist before the application context and BoxStore
     * are read, and the worker thread must be started before its looper is taken, because an
     * unstarted HandlerThread has no looper.
     */
    public VideoPlayer(MainActivity activity) {
        sessionManager  = SystemHelper.getInstance();
        displayListener = new android.hardware.display.DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                Log.e("displayListener", "显示器接入");
                tryShowOnSecondDisplay();
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                Log.e("displayListener", "显示器移除");
                dismissPresentation();
            }

            @Override
            public void onDisplayChanged(int displayId) {
            }
        };
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        Log.d("VideoPlayer----", activity.isDestroyed() + "--" + activityRef.get().isDestroyed());
        Context applicationContext = activityRef.get().getApplicationContext();
        // The singleton controller is shared; binding here makes it call back into this instance.
        playbackController = VideoPlayerManager.getInstance();
        playbackController.bindPlayer(this);
        audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener(this);
        workerThread = new HandlerThread("VideoPlayerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        BoxStore store = ((MainApplication) activityRef.get().getApplication()).getBoxStore();
        if (store != null) {
            this.listBox = store.boxFor(ListModel.class);
            this.favoriteBox = store.boxFor(FavoriteModel.class);
            this.historyBox = store.boxFor(HistoryModel.class);
            // The controller only gets the song box when the store exists; without it the
            // controller keeps whatever box it had.
            playbackController.setSongBox(this.listBox);
        }
        // Observing the process lifecycle means onResume and onPause fire when the whole app
        // enters or leaves the foreground, not for each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        displayManager = (DisplayManager) applicationContext.getSystemService(Context.DISPLAY_SERVICE);
        // A null handler delivers display callbacks on the looper of the thread running this
        // constructor.
        displayManager.registerDisplayListener(displayListener, null);
    }

    /**
     * Holds the player strongly so it can release focus through player.audioManager; playback
     * commands go through the static controller.
     */
    private static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        private final VideoPlayer player;

        private AudioFocusListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // On regaining focus playback resumes only if the controller still wants to be
                // playing; setting the score flag also makes requestAudioFocus return true without
                // asking the system again.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (playbackController.getPlayingState().getValue()) {
                        playbackController.setScoreSupported(true);
                        playbackController.resumePlayback(); // 如果获得焦点则播放
                    }
                    break;
                // A short loss pauses but leaves the playing state set, so the next
                // AUDIOFOCUS_GAIN resumes playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    playbackController.pausePlayback();
                    break;
                // A permanent loss clears the playing state and the score flag, so a later GAIN
                // does not resume and the next requestAudioFocus asks the system again.
                case AudioManager.AUDIOFOCUS_LOSS://失去焦点

                    //暂停播放并释放焦点
                    playbackController.setScoreSupported(false);
                    playbackController.getPlayingState().setValue(Boolean.FALSE);
                    playbackController.pausePlayback();
                    player.audioManager.abandonAudioFocus(this); // 若失去焦点，则释放掉音频焦点
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:// 此事件不是我们想要的，忽略
                    break;
            }
            if (playbackController != null) {
                player.activityRef.get();
            }
        }
    }

    private static void logCreatePlayerStatus(int status, String msg) {
        String createPlayerInfo = " createPlayer = " + status + "msg=" + msg;
        Log.e("VideoPlayer", createPlayerInfo);
    }

    /**
     * 初始化播放器
     */
    private void recreatePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
        tryShowOnSecondDisplay();
        mediaPlayer = FactoryMediaPlayer.getInstance()
                .createPlayer(
                        0, VideoPlayer::logCreatePlayerStatus,
                        !Boolean.TRUE.equals(playbackController.getSurfaceResetNeeded().getValue()) || !sessionManager.isSimulated()
                );
        playbackController.replaceMediaPlayer(mediaPlayer);
    }

    private static void logCreatePlayerEvent(int status, String msg) {
        String createPlayerInfo = " createPlayer = " + status + "msg=" + msg;
        Log.e("VideoPlayer", createPlayerInfo);
    }

    /**
     * All preference helpers use the private file "SharedPrefs"; missing keys read as false, 0 or
     * null.
     */
    public boolean getBooleanPref(String key) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, false);
    }

    public int getIntPref(String key) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        return sharedPref.getInt(key, 0);
    }

    public String getStringPref(String key) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        return sharedPref.getString(key, null);
    }

    /**
     * Returns null when no fullscreen fragment has been created yet.
     */
    public LyricLineView getLyricView() {
        return fullScreenDialog != null ? fullScreenDialog.getLyricView() : null;
    }

    /**
     * Collects IPv4 DNS server addresses as strings; IPv6 entries are skipped. On Android M and
     * later it reads the active network's LinkProperties, and with no active network the list
     * stays empty. On older versions it reads the net.dns1 to net.dns4 properties and, if none
     * gives an address, runs getprop for net.dns1 and net.dns2. Any exception ends the search and
     * returns what was gathered so far.
     */
    public List<String> getDnsServers() {
        List<String> dnsServers = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager connectivityManager = (ConnectivityManager) activityRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);
                    if (linkProperties != null) {
                        for (InetAddress address : linkProperties.getDnsServers()) {
                            if (address instanceof Inet4Address) {
                                String dnsIp = address.getHostAddress();
                                if (dnsIp != null && !dnsIp.isEmpty()) {
                                    dnsServers.add(dnsIp);
                                }
                            }
                        }
                    }
                }
            } else {
                // Android 6.0 之前获取 DNS 服务器的方法
                String[] props = {"net.dns1", "net.dns2", "net.dns3", "net.dns4"};
                for (String prop : props) {
                    String dns = System.getProperty(prop);
                    if (dns != null && !dns.isEmpty()) {
                        try {
                            InetAddress address = InetAddress.getByName(dns);
                            if (address instanceof Inet4Address) {
                                String dnsIp = address.getHostAddress();
                                if (dnsIp != null && !dnsIp.isEmpty()) {
                                    dnsServers.add(dnsIp);
                                }
                            }
                        } catch (UnknownHostException ignored) {
                        }
                    }
                }
                // 备选方法：通过命令行获取
                if (dnsServers.isEmpty()) {
                    try {
                        // 方法1: 获取DNS1
                        Process processDns1 = Runtime.getRuntime().exec("getprop net.dns1");
                        BufferedReader reader1 = new BufferedReader(new InputStreamReader(processDns1.getInputStream()));
                        String dns1 = reader1.readLine();
                        addIpv4Address(dns1, dnsServers);
                        reader1.close();

                        // 方法2: 获取DNS2
                        Process processDns2 = Runtime.getRuntime().exec("getprop net.dns2");
                        BufferedReader reader2 = new BufferedReader(new InputStreamReader(processDns2.getInputStream()));
                        String dns2 = reader2.readLine();
                        addIpv4Address(dns2, dnsServers);
                        reader2.close();
                    } catch (IOException e) {
                        Log.e("VideoPlayer", "Error getting DNS servers", e);
                    }
                }
            }
        } catch (Exception e) {
            // 异常处理，记录日志
            Log.e("VideoPlayer", "Error getting DNS servers", e);
        }
        return dnsServers;
    }

    /**
     * 辅助方法：添加IPv4地址
     */
    private void addIpv4Address(String ipStr, List<String> list) {
        if (ipStr != null && !ipStr.isEmpty()) {
            try {
                InetAddress address = InetAddress.getByName(ipStr);
                if (address instanceof Inet4Address) {
                    String dnsIp = address.getHostAddress();
                    if (dnsIp != null && !dnsIp.isEmpty()) {
                        list.add(dnsIp);
                    }
                }
            } catch (UnknownHostException ignored) {
            }
        }
    }

    /**
     * 设置二维码显示状态
     *
     * @param hide 是否隐藏二维码
     */
    public void setQrcodeHidden(boolean hide) {
        // 保存设置
        putBooleanPref("hideQrcode", hide);

        // 更新最小化播放视图的二维码状态
        PlayerView minimizedPlayerView = SystemHelper.getInstance().getVideoView();
        if (minimizedPlayerView != null) {
            minimizedPlayerView.postQrcodeVisibility(hide);
        }

        // 更新副屏二维码状态
        if (secondScreenPresentation != null) {
            // The presentation is only told when it is currently shown; otherwise the saved
            // preference is the only record.
            secondScreenPresentation.setPlayerSuspended(hide);
        }

    }

    public boolean isPaused() {
        return this.isPausedFlag;
    }

    /**
     * Returns false when the favorites box is missing; otherwise true when any stored favorite has
     * this song id.
     */
    public boolean isFavorite(int songId) {
        if (favoriteBox == null) {
            return false;
        }
        Query<FavoriteModel> query = favoriteBox.query().equal(FavoriteModelInfo.songIdProperty, songId).build();
        return query.count() > 0;
    }

    /**
     * First forwards position and duration to a resumed fullscreen dialog, dividing the player's
     * duration by 1000 before passing it. Then, while the player is not paused, it adds the real
     * elapsed time to a daily counter kept as a string in preferences. Once the counter reaches
     * try_duration (config value, default 600) on a non-free item and the session status is not 2,
     * the paywall is shown, and it is shown again on each later callback while that holds.
     */
    public void onPlaybackProgress(double position) {
        if (fullScreenDialog != null && fullScreenDialog.isResumed() && mediaPlayer != null) {
            fullScreenDialog.onProgressChanged(position, (double) mediaPlayer.getDuration() / 1000);
        }
        try {
            JSONObject config = SystemHelper.getInstance().getConfig();
            int try_duration = 600;
            if (config != null && config.has("try_duration")) {
                try_duration = config.getInt("try_duration");
            }
            if (mediaPlayer != null && !mediaPlayer.isPaused()) {
                // The day key is the date as yyyyMMdd; a new key resets the counter to "0".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String today = sdf.format(new Date());
                String last_day = this.getStringPref("last_play_day");
                String today_play_time_str = this.getStringPref("today_play_time");
                // The counter is stored as text, so an absent value starts from 0.
                double today_play_time = today_play_time_str != null ? Double.parseDouble(today_play_time_str) : 0.0f;
                if (!today.equals(last_day)) {
                    this.putStringPref("last_play_day", today);
                    this.putStringPref("today_play_time", "0");
                    today_play_time = 0.0f;
                    // Setting lastPlayPosition to the current position on a new day makes the
                    // first delta 0, so no time carries over from before midnight.
                    lastPlayPosition = position;
                }
                double durationSinceLastCall = position - lastPlayPosition;
                // Only small forward steps count: from 12.3 to 12.8 adds 0.5, while a seek from
                // 12.8 to 40 adds nothing. A backward jump also adds nothing, and a
                // lastPlayPosition of 0 skips the very first step.
                if (lastPlayPosition > 0 && durationSinceLastCall > 0 && durationSinceLastCall < 2) {
                    today_play_time += durationSinceLastCall;
                    this.putStringPref("today_play_time", String.valueOf(today_play_time));
                }
                // Updated even when the delta was rejected, so counting restarts from the position
                // after a seek.
                lastPlayPosition = position;

                MediaItem mediaItem = playbackController.getCurrentItem() == null ? playbackController.getFallbackItem() : playbackController.getCurrentItem();
                if (today_play_time >= try_duration &&
                        this.sessionManager.getStatus() != 2 && !mediaItem.isFree()) {
                    activityRef.get().runOnUiThread(this::showPaywall);
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Sends the controller a play_btn message whose isPlaying is false, then opens the VIP popup
     * on the current activity.
     */
    private void showPaywall() {
        Message msg = Message.obtain();
        msg.what = R.id.play_btn;

        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlaying", false);
        msg.setData(bundle);

        playbackController.sendMessage(msg);
        sessionManager.showVipPopupForOnUi(activityRef.get(), true, false);
    }

    /**
     * Creates a player if none exists, recycles the controller and resets the player before the
     * caller's run executes, so run works on a freshly reset player. Only after run are the
     * playing and paused states set and prepareAsync started. Any exception is printed and
     * swallowed, which skips the remaining steps.
     */
    public void prepareAndPlay(Runnable run) {
        try {
            if (mediaPlayer == null) {
                Log.e("VideoPlayer", "mPlayer is null.");
                recreatePlayer();
            }
            Log.e("VideoPlayer", "mPlayer is" + mediaPlayer);
            playbackController.recycle();
            mediaPlayer.reset();
            // 仿真模式下切换显示模式并更新图标
            if (sessionManager.isSimulated() && Boolean.TRUE.equals(playbackController.getSurfaceResetNeeded().getValue())) {
                if (displayMode == 1) {
                    displayMode = 2;
                } else {
                    displayMode = 1;
                }
                activityRef.get().runOnUiThread(this::updateModeIcon);
            }
            run.run();
            playbackController.setPlayingState(true);
            playbackController.setPausedState(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新创建并复位播放器
     */
    public void resetPlayer() {
        if (mediaPlayer != null) {
            playbackController.recycle();
            mediaPlayer = null;
        }
        mediaPlayer = FactoryMediaPlayer.getInstance()
                .createPlayer(
                        0,
                        VideoPlayer::logCreatePlayerEvent,
                        !Boolean.TRUE.equals(playbackController.getSurfaceResetNeeded().getValue()) || !sessionManager.isSimulated()
                );
        playbackController.setMediaPlayer(mediaPlayer);
        playbackController.retryOpen();

    }

    /**
     * Removes the first local favorite with this song id and shows a toast, then reports the
     * removal to the server with option=2 and the session token. The server reply is only logged,
     * so a failed request leaves the local deletion in place. Nothing happens if the box is
     * missing or no favorite matches.
     */
    public void removeFavorite(int songId) {
        if (favoriteBox != null) {
            Query<FavoriteModel> query = favoriteBox.query().equal(FavoriteModelInfo.songIdProperty, songId).build();
            FavoriteModel item = query.findFirst();
            if (item != null) {
                favoriteBox.remove(item);
                showToast(item.songName + "取消收藏成功", 1);
                JSONObject json = new JSONObject();
                try {
                    json.put("songName", item.songName);
                    json.put("singerName", item.singerName);
                    json.put("songId", songId);
                    json.put("is_vip", item.is_vip);
                    json.put("isFree", item.isFree);
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
                String url = "https://api.songs.example/karaoke_sdk/t/like/set?option=2" + "&token=" + SystemHelper.getInstance().getToken();
                HttpClient.getInstance().postJson(url, json.toString(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.d("addFavoriteSong", "" + e.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            Log.e("addFavoriteSong", "Unexpected response code: " + response.code());
                        } else {
                            String bean = response.body().string();
                            Log.d("addFavoriteSong", bean);
                        }
                    }
                });
            }
        }
    }

    /**
     * 发起焦点音频请求
     *
     * @return 返回是否获得音频焦点，获得则返回True，失败则返回False
     */
    public boolean requestAudioFocus() {
        boolean isSupported = playbackController.isScoreSupported();
        if (isSupported) {
            return true;
        }
        int result = audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Points later UI calls at a new activity; the old reference is not cleared.
     */
    public void setActivity(MainActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (Boolean.TRUE.equals(playbackController.getPlayingState().getValue())) {
            // 应用回到前台后恢复播放
            playbackController.resumePlayback();
            if (playbackController.isErrorPending()) {
                playbackController.retryOpen();
            }

        }
        sessionManager.scheduleHide();
        isPausedFlag = false;
        Log.d("videoplayer---", "onresume" + playbackController.isErrorPending());
    }

    /**
     * Runs updateChargeState on the UI thread because it touches the fullscreen dialog and the
     * presentation.
     */
    public void refreshChargeStateOnUi() {
        activityRef.get().runOnUiThread(this::updateChargeState);
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    public void clearDownloadStatusOnUi() {
        activityRef.get().runOnUiThread(this::clearDownloadProgress);
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        playbackController.pausePlayback();
        sessionManager.cancelHide();
        isPausedFlag = true;
        Log.d("videoplayer---", "onPause");
    }

    /**
     * The download progress text is a view of the activity, so the update is sent to the UI
     * thread.
     */
    public void postDownloadProgress(SongItem songItem, int progress) {
        activityRef.get().runOnUiThread(() -> showDownloadProgress(songItem, progress));
    }

    /**
     * Does nothing when the activity is gone, finishing or destroyed, because fragment
     * transactions would fail. A dialog restored by the fragment manager under the tag
     * "fullScreenDialog" is reused instead of creating a second one. Showing only calls show when
     * the dialog is not already added; hiding posts the dismissal 10 ms later on the main looper.
     * An IllegalStateException from the fragment manager is logged and ignored.
     */
    public void setFullscreen(boolean isFullscreen) {
        Log.d("setIsFullscreen", activityRef.get() == null ? "null" : activityRef.get().isFinishing() + "--" + activityRef.get().isDestroyed());
        if (activityRef.get() == null || activityRef.get().isFinishing() || activityRef.get().isDestroyed()) {
            return;
        }

        FragmentManager fragmentManager = activityRef.get().getSupportFragmentManager();

        try {
            // 检查对话框是否已存在
            if (fullScreenDialog == null || !fullScreenDialog.isAdded()) {
                Fragment fragment = fragmentManager.findFragmentByTag("fullScreenDialog");
                if (fragment instanceof FullscreenPlayerFragment) {
                    fullScreenDialog = (FullscreenPlayerFragment) fragment;
                    sessionManager.setPlayerContext(fullScreenDialog);
                }
            }

            // 如果对话框不存在，则创建一个新的
            if (fullScreenDialog == null) {
                fullScreenDialog = new FullscreenPlayerFragment();
                sessionManager.setPlayerContext(fullScreenDialog);
            }

            // 根据全屏状态显示或隐藏对话框
            if (isFullscreen) {
                if (!fullScreenDialog.isAdded()) {
                    fullScreenDialog.show(fragmentManager, "fullScreenDialog");
                }
            } else {
                // Picks up the instance actually attached under the tag, so the dismissal targets
                // the dialog on screen rather than a stale field.
                Fragment fragment = fragmentManager.findFragmentByTag("fullScreenDialog");
                if (fragment instanceof FullscreenPlayerFragment) {
                    fullScreenDialog = (FullscreenPlayerFragment) fragment;
                }

                new Handler(Looper.getMainLooper()).postDelayed(this::dismissFullScreenDialog, 10);
            }
        } catch (IllegalStateException e) {
            // 处理Activity已销毁的情况
            Log.w("VideoPlayer", "Failed to update fullscreen state: " + e.getMessage());
        }
    }

    /**
     * The put helpers use apply, so writes reach disk asynchronously while reads right after them
     * already see the new value.
     */
    public void putIntPref(String key, int value) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putStringPref(String key, String value) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences sharedPref = activityRef.get().getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Forwards a score value to the fullscreen dialog only while it is resumed; otherwise the
     * value is dropped.
     */
    public void updateFullScreenProgress(double value) {
        if (fullScreenDialog != null && fullScreenDialog.isResumed()) {
            fullScreenDialog.onScoreChanged(value);
        }
    }

    /**
     * systemVolume is a percentage; it is scaled on the worker thread by setSystemVolume.
     */
    public void postVolumeChange(int systemVolume) {
        workerHandler.post(() -> setSystemVolume(systemVolume));
    }

    public void refreshActivityOnUi() {
        activityRef.get().runOnUiThread(this::showConfirmPopup);
    }

    /**
     * type 1, 2 and 3 select the normal, error and light toast styles in showStyledToast.
     */
    public void showToast(String text, int type) {
        activityRef.get().runOnUiThread(() -> showStyledToast(type, text));
    }

    /**
     * Updates the song info on the minimized player view when SystemHelper currently has one.
     */
    public void updateShowName(MediaItem nowPlaying) {

        PlayerView activityPlayerView = SystemHelper.getInstance().getVideoView();

        Log.d("updateShowName", "" + activityPlayerView);
        if (activityPlayerView != null) {
            activityPlayerView.updateSongInfo(nowPlaying);
        }

    }

    public void updateNowPlaying(
            MediaItem nowPlaying,
            @Nullable MediaItem nextUp
    ) {
        if (nextUp != null) {
            String artist = nowPlaying.getSingerName();
            String songName = nowPlaying.getSongName();
            String nextArtist = nextUp.getSingerName();
            String nextSongName = nextUp.getSongName();
        } else if (nowPlaying != null) {
            String audioArtist = nowPlaying.getSingerName();
            String audioSongName = nowPlaying.getSongName();
        }
        // The fullscreen dialog is updated only while resumed, and the second screen only
        // refreshes its marquee.
        if (fullScreenDialog != null && fullScreenDialog.isResumed()) {
            fullScreenDialog.updateSongInfo(nowPlaying, nextUp);
        }

        if (secondScreenPresentation != null) {
            secondScreenPresentation.refreshMarquee();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        workerThread.quit();
        dismissPresentation();
        Log.d("VideoPlayer", "onDestroy");

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    /**
     * Records an "order_song" analytics event with the song name and id, then hands every field of
     * the song to the controller's queue through addSongByNumber.
     */
    public void orderSong(SongItem songItem, PlaceholderStub placeholderStub) {
        int tryNum = this.getIntPref("number");
        JSONObject config = this.sessionManager.getConfig();
        if (config != null) {
            if (config.has("try_num")) {
                try {
                    int conTryNum = config.getInt("try_num");
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
            }
        }
        String name = songItem.getSongName();
        String artist = songItem.getSingerName();
        int songId = songItem.getSongId();
        Map<String, Object> map = new HashMap<>();
        map.put("songName", name);
        map.put("songId", songId);
        MobclickAgent.onEventObject(activityRef.get(), "order_song", map);
        String path = songItem.getPath();
        int zTrack = songItem.getzTrack();
        int local = songItem.getLocal();
        int is_vip = songItem.getIs_vip();
        boolean isFree = songItem.isFree();
        playbackController.addSongByNumber(songId, name, artist, path, zTrack, local, is_vip, isFree);
    }

    /**
     * 添加收藏
     *
     * @param songName 歌曲名称
     * @param songId   歌曲ID
     */
    public void addFavorite(String songName, String singerName, int songId, String initial, int is_vip, boolean isFree) {
        if (favoriteBox != null) {
            Query<FavoriteModel> query = favoriteBox.query().equal(FavoriteModelInfo.songIdProperty, songId).build();
            long count = query.count();
            if (count == 0) {
                FavoriteModel item = new FavoriteModel(songName, singerName, songId, initial, is_vip, isFree);
                // 设置当前时间为更新时间，
                item.updateTime = System.currentTimeMillis();
                favoriteBox.put(item);
                showToast(songName + "添加收藏成功", 1);
                JSONObject json = new JSONObject();
                try {
                    json.put("songName", songName);
                    json.put("singerName", singerName);
                    json.put("songId", songId);
                    json.put("is_vip", is_vip);
                    json.put("isFree", isFree);
                } catch (JSONException e) {
                    Log.e("JSONException", e.getMessage());
                }
                String url = "https://api.songs.example/karaoke_sdk/t/like/set?option=1" + "&token=" + SystemHelper.getInstance().getToken();
                HttpClient.getInstance().postJson(url, json.toString(), new okhttp3.Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.d("addFavoriteSong", "" + e.getMessage());
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            Log.e("addFavoriteSong", "Unexpected response code: " + response.code());
                        } else {
                            String bean = response.body().string();
                            Log.d("addFavoriteSong", bean);
                        }
                    }
                });
            }
        }
    }

    /**
     * 添加历史
     *
     * @param songName 歌曲名称
     * @param songId   歌曲ID
     */
    public void addHistory(String songName, String singerName, int songId, String initial, int is_vip, boolean isFree) {
        if (historyBox != null) {
            // 不管是否存在，都重新点播歌曲到已点列表
            Query<HistoryModel> query = historyBox.query().equal(HistoryModelInfo.songIdProperty, songId).build();
            HistoryModel item = query.findFirst();
            if (item == null) {
                item = new HistoryModel(songName, singerName, songId, initial, is_vip, isFree);
            } else {
                item.incrementNum();
            }
            // 设置当前时间为更新时间，
            item.updateTime = System.currentTimeMillis();
            historyBox.put(item);
        }
    }

    /**
     * Upserts a downloaded song by song id. An existing record only gets its path and storage type
     * replaced, keeping its name, singer, track and VIP fields. A new record is built from all
     * arguments. Either way it is saved, a success toast is shown and the download progress text
     * is cleared.
     */
    public void addLocalSong(String songName, String singerName, int songId, String path, String initial, int zTrack, int is_vip, boolean isFree) {
        if (listBox != null) {
            ListModel item = null;
            Query<ListModel> query = listBox.query().equal(ListModelInfo.songIdProperty, songId).build();
            long count = query.count();
            if (count > 0) {
                item = query.findFirst();
                if (item != null) {
                    item.setPath(path);
                    item.setLocal(sessionManager.getPathType());
                }
            } else {
                item = new ListModel(songName, singerName, songId, path, initial, zTrack, sessionManager.getPathType());
                item.setIs_vip(is_vip);
                item.setIsFree(isFree);
            }
            listBox.put(item);
            showToast(songName + "下载成功，并添加到本地模块", 1);
            clearDownloadStatusOnUi();
        }
    }

    /**
     * Raises the music stream for volume_increase or key id 10003 and lowers it for
     * volume_decrease or 10004; other ids are ignored. Flags of 0 change the volume without
     * showing the system volume UI.
     */
    public void adjustVolumeFromKey(int keyId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (keyId == R.id.volume_increase || keyId == 10003) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else if (keyId == R.id.volume_decrease || keyId == 10004) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            } else {
                if (keyId == R.id.volume_increase || keyId == 10003) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else if (keyId == R.id.volume_decrease || keyId == 10004) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                }
            }
        } catch (SecurityException e) {
            // 处理权限问题
            Log.e("TuningPopup", "Permission denied: " + e.getMessage());
        }
    }

    /**
     * The config flag is_yinjixie_charge_owner chooses between two sets of image calls on the
     * fullscreen dialog and the presentation; a missing or false flag takes the second set. Each
     * target is updated only if present, and the dialog only while resumed.
     */
    private void updateChargeState() {
        JSONObject config = this.sessionManager.getConfig();
        try {
            if (config != null && config.has("is_yinjixie_charge_owner")
                    && config.getBoolean("is_yinjixie_charge_owner")) {
                if (fullScreenDialog != null && fullScreenDialog.isResumed()) {
                    fullScreenDialog.requestChargeImage();
                }

                if (secondScreenPresentation != null) {
                    secondScreenPresentation.composeInBackground();
                }
            } else {
                if (fullScreenDialog != null && fullScreenDialog.isResumed()) {
                    fullScreenDialog.setChargeImage();
                }
                if (secondScreenPresentation != null) {
                    secondScreenPresentation.loadPaymentImages();
                }
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Builds text such as "正在下载：" + singer + "的" + song + "  42%" for progress 42; nothing is
     * shown when the song item or the view is null.
     */
    private void showDownloadProgress(SongItem songItem, int progress) {
        TextView textView = activityRef.get().findViewById(R.id.download_progress);
        if (songItem != null && textView != null) {
            textView.setText("正在下载：" + songItem.getSingerName() + "的" + songItem.getSongName() + "  " + progress + "%");
        }
    }

    private void clearDownloadProgress() {
        TextView textView = activityRef.get().findViewById(R.id.download_progress);
        if (textView != null) {
            textView.setText("");
        }
    }

    /**
     * dismissAllowingStateLoss lets the dismissal run even after the activity state is saved; an
     * IllegalStateException is ignored.
     */
    private void dismissFullScreenDialog() {
        if (fullScreenDialog != null) {
            try {
                fullScreenDialog.dismissAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Scales a 0–100 percentage to the stream's maximum and truncates it: with a maximum of 15, 50
     * gives 7.5 and sets 7, and 100 sets 15.
     */
    private void setSystemVolume(int systemVolume) {
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int playerVolume = (int) (maxVolume * (systemVolume / 100.0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, playerVolume, 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, playerVolume, 0);
        }
    }

    private void showConfirmPopup() {
        this.sessionManager.showConfirmPopupOnUi(activityRef.get());
    }

    /**
     * Builds a presentation on the given display with the activity as context and shows it; the
     * display size is read only for the log. Any exception during creation or show is logged.
     */
    private void showPresentation(@NonNull Display display) {

        try {
            secondScreenPresentation = new PlayerPresentation(activityRef.get(), display);
            Point surfaceSize = new Point();
            display.getSize(surfaceSize);
            Log.d("showPresentation",
                    surfaceSize.x + "--" + surfaceSize.y + "mPresentation:" + secondScreenPresentation);
            secondScreenPresentation.show();
        } catch (Exception e) {
            Log.e("showPresentation", "Error showing presentation: " + e.getMessage());
        }
    }

    /**
     * Maps type to a toast style and shows the toast at the bottom, offset upward by the
     * dimen_weight_48 dimension. A RuntimeException from Toaster is logged instead of reaching the
     * caller.
     */
    @SuppressLint("WrongConstant")
    private void showStyledToast(int type, String text) {
        @StyleRes int style = switch (type) {
            case 1 -> R.style.megenie_toast;
            case 2 -> R.style.megenie_toast_error;
            case 3 -> R.style.megenie_toast_light;
            default -> 1;
        };
        ToastParams params = new ToastParams();
        params.text = text;
        params.style = new CustomToastStyle(
                style,
                Gravity.BOTTOM,
                0,
                (int) activityRef.get().getResources().getDimension(R.dimen.dimen_weight_48)
        );

        try {
            Toaster.show(params); // 无需 context 参数
        } catch (RuntimeException e) {
            Log.e("SafeToast", "Toast show failed", e);
        }
    }

    /**
     * Mirrors displayMode onto the switch icon; the view may be missing from the current layout,
     * in which case nothing changes.
     */
    private void updateModeIcon() {
        ImageView ivSwitch = activityRef.get().findViewById(R.id.iv_switch_orientation);
        if (ivSwitch != null) {
            if (displayMode == 1) {
                ivSwitch.setImageResource(R.drawable.ic_eye_close);
            } else {
                ivSwitch.setImageResource(R.drawable.ic_eye_open);
            }
        }
    }

    /**
     * When more than one display exists, the entry at index 1 becomes the second screen. The
     * surface-reset flag is set before the presentation is posted to the UI thread, so a factory
     * call right after this sees it.
     */
    private void tryShowOnSecondDisplay() {
        Display[] presentationDisplays = displayManager.getDisplays();
        if (presentationDisplays != null && presentationDisplays.length > 1) {
            Display secondDisplay = presentationDisplays[1];
            if (secondDisplay != null) {
                playbackController.setSurfaceResetNeeded(true);
                activityRef.get().runOnUiThread(() -> showPresentation(secondDisplay));
            }
        }
    }

    /**
     * The surface-reset flag is cleared even when no presentation is showing. The banner is
     * released before dismissal, and the field is nulled so other methods stop updating the second
     * screen.
     */
    private void dismissPresentation() {
        playbackController.setSurfaceResetNeeded(false);

        if (secondScreenPresentation != null) {
            secondScreenPresentation.releaseBanner();
            secondScreenPresentation.dismiss();
            secondScreenPresentation = null;
        }
    }
}
