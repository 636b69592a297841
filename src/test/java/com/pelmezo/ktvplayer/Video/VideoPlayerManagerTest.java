package com.pelmezo.ktvplayer.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.player.mediaplayer.config.Config;
import com.pelmezo.ktv.player.mediaplayer.video.BasePlayerTest;
import com.pelmezo.ktv.player.mediaplayer.video.FactoryMediaPlayer;
import com.pelmezo.ktv.player.mediaplayer.video.IMediaPlayer;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.common.MediaItem;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.dialog.OrderedPopup;
import com.pelmezo.ktvplayer.dialog.TuningPopup;
import com.pelmezo.ktvplayer.dialog.VipPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.karaoke.SystemHelper;
import app.ui.PlayerPresentation;
import standin.StandIns;

/**
 * The song queue and the player screens, from the start of the app. Songs are ordered the way a song list's play
 * action orders them (VideoPlayerManager.orderSong). The SDK's licence check refuses in every run: the player is
 * built as FactoryMediaPlayer.createPlayer builds it after a pass and linked as VideoPlayer links the one it
 * creates, and a song plays when its file is handed to the player's core as BasePlayer hands it on after its check.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerManagerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private VideoPlayerManager manager;
    private IMediaPlayer player;

    @Before
    public void start() {
        // the app's singletons are made by its start: each test starts the app afresh
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        SystemHelper.instance = null;
        activity = Start.launch().get();
        manager = VideoPlayerManager.getInstance();
    }

    @After
    public void stopPlayback() {
        manager.recycle();
    }

    /** The player createPlayer builds after a pass, linked to VideoPlayer and the queue. */
    public static IMediaPlayer linkPlayer(MainActivity activity) throws Exception {
        ErrorReporter.getInstance().init(activity, "", "", Config.getVersionName(), Config.getVersionCode(),
                FactoryMediaPlayer.PLAYER_IJK, "", "");
        IMediaPlayer player = ReflectionHelpers.callConstructor(
                Class.forName("com.pelmezo.ktv.player.mediaplayer.video.BasePlayer").asSubclass(IMediaPlayer.class),
                ClassParameter.from(int.class, FactoryMediaPlayer.PLAYER_IJK),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, true));
        VideoPlayer videoPlayer = ReflectionHelpers.getField(activity, "videoPlayer");
        ReflectionHelpers.setField(videoPlayer, "mediaPlayer", player);
        VideoPlayerManager.getInstance().setMediaPlayer(player);
        return player;
    }

    /** Plays a song file of the given length through the linked player's core, past the licence check. */
    private void playSongFile(int ms) throws Exception {
        startSongFile(ms);
        waitFor(() -> Boolean.TRUE.equals(manager.getPlayingState().getValue())
                && Boolean.FALSE.equals(manager.getPausedState().getValue()) && player.isPlaying());
    }

    private void startSongFile(int ms) throws Exception {
        File file = BasePlayerTest.wav(folder.newFile(), ms);
        Thread.sleep(300); // the queue's own attempt, which the licence check stops at the data source
        PlayerCore core = ReflectionHelpers.getField(player, "player");
        core.setDataSource(file.getPath());
        player.prepareAsync();
    }

    /** Songs from the song service's catalogue, as a song list reads them. */
    private static List<SongItem> catalogue() throws Exception {
        Request request = new Request.Builder().url("https://api.songservice.example/kcloud/getmusics?page=1&size=20").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            String list = JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").getAsJsonObject("mediainfo").get("list").toString();
            return new Gson().fromJson(list, new TypeToken<List<SongItem>>() {
            }.getType());
        }
    }

    /** Waits until the queue has handled every message sent to it so far. */
    private void drain() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        manager.post(handled::countDown);
        waitFor(() -> handled.getCount() == 0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private List<String> queuedNames() {
        List<String> names = new ArrayList<>();
        for (MediaItem item : manager.getPlaylist()) {
            names.add(item.getSongName());
        }
        return names;
    }

    private List<SongItem> order(int count) throws Exception {
        List<SongItem> songs = catalogue().subList(0, count);
        for (SongItem song : songs) {
            int queued = manager.getPlaylist().size();
            manager.orderSong(song);
            waitFor(() -> manager.getPlaylist().size() == queued + 1);
        }
        return songs;
    }

    private OrderedPopup showOrderedPopup() throws Exception {
        activity.findViewById(R.id.order_btn).performClick();
        OrderedPopup popup = SystemHelper.getInstance().getOrderedPopup();
        waitFor(popup::isShowing);
        return popup;
    }

    /** The rows of the popup's list, each bound as the list binds it. */
    private static List<RecyclerView.ViewHolder> rows(OrderedPopup popup) {
        RecyclerView list = popup.getContentView().findViewById(R.id.order_list);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row);
        }
        return rows;
    }

    private static List<String> listedNames(OrderedPopup popup) {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows(popup)) {
            names.add(((TextView) row.itemView.findViewById(R.id.song_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void orderedSongsAreQueuedAndListed() throws Exception {
        player = linkPlayer(activity);
        List<SongItem> songs = order(2);

        assertEquals(List.of(songs.get(0).getSongName(), songs.get(1).getSongName()), queuedNames());
        assertEquals(songs.get(0).getSongId(), manager.getCurrentItem().getSongId());
        OrderedPopup popup = showOrderedPopup();
        waitFor(() -> listedNames(popup).size() == 2);
        assertEquals(queuedNames(), listedNames(popup));
    }

    @Test
    public void firstSongOnANewPlayerGoesThroughThePreparePath() throws Exception {
        player = linkPlayer(activity);
        order(1);
        // VideoPlayer resets the new player, hands the song on (the licence check stops it there), then marks it
        // playing and paused until it runs, and prepares
        waitFor(() -> Boolean.TRUE.equals(manager.getPlayingState().getValue())
                && Boolean.TRUE.equals(manager.getPausedState().getValue()));
    }

    @Test
    public void nextPlaysTheSecondSong() throws Exception {
        player = linkPlayer(activity);
        List<SongItem> songs = order(2);
        playSongFile(10_000);

        activity.findViewById(R.id.next_btn).performClick();
        waitFor(() -> manager.getPlaylist().size() == 1);
        assertEquals(songs.get(1).getSongId(), manager.getCurrentItem().getSongId());
        waitFor(() -> !player.isPlaying()); // the first song's playback is stopped for the second
    }

    @Test
    public void deleteAndMoveToTopReorderTheQueue() throws Exception {
        player = linkPlayer(activity);
        List<SongItem> songs = order(4);
        OrderedPopup popup = showOrderedPopup();
        waitFor(() -> listedNames(popup).size() == 4);

        rows(popup).get(3).itemView.findViewById(R.id.top_btn).performClick();
        waitFor(() -> queuedNames().get(1).equals(songs.get(3).getSongName()));
        rows(popup).get(2).itemView.findViewById(R.id.del_btn).performClick();

        waitFor(() -> manager.getPlaylist().size() == 3);
        assertEquals(List.of(songs.get(0).getSongName(), songs.get(3).getSongName(), songs.get(2).getSongName()),
                queuedNames());
        waitFor(() -> manager.getMediaListSize().getValue() == 3);
    }

    @Test
    public void fullscreenShowsTheSongAndItsProgress() throws Exception {
        player = linkPlayer(activity);
        List<SongItem> songs = order(2);
        playSongFile(10_000);

        SystemHelper.getInstance().getVideoView().findViewById(R.id.video_view).performClick();
        VideoPlayer videoPlayer = ReflectionHelpers.getField(activity, "videoPlayer");
        waitFor(() -> ReflectionHelpers.getField(videoPlayer, "fullScreenDialog") != null);
        FullscreenPlayerFragment fullscreen = ReflectionHelpers.getField(videoPlayer, "fullScreenDialog");
        waitFor(() -> fullscreen.getDialog() != null && fullscreen.getDialog().isShowing());
        View screen = fullscreen.getDialog().getWindow().getDecorView();
        TextView time = screen.findViewById(R.id.current_time);
        waitFor(() -> time.getText().toString().compareTo("00:01") >= 0);
        assertTrue(texts(screen).contains("正在播放：" + songs.get(0).getSingerName() + " " + songs.get(0).getSongName()));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void playButtonPausesAndResumesThePlayer() throws Exception {
        player = linkPlayer(activity);
        order(1);
        playSongFile(10_000);

        activity.findViewById(R.id.play_btn).performClick();
        waitFor(player::isPaused);
        long position = player.getCurPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(position, player.getCurPosition());

        activity.findViewById(R.id.play_btn).performClick();
        waitFor(() -> !player.isPaused());
    }

    @Test
    public void pitchAndVolumeUpReachThePlayerWithinTheirBounds() throws Exception {
        player = linkPlayer(activity);
        order(1);
        playSongFile(10_000);
        activity.findViewById(R.id.tuning_btn).performClick();
        TuningPopup tuning = ReflectionHelpers.getField(SystemHelper.getInstance(), "tuningPopup");
        waitFor(tuning::isShowing);
        View pitchUp = tuning.getContentView().findViewById(R.id.stone_increase);
        View volumeUp = tuning.getContentView().findViewById(R.id.volume_increase);
        AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0); // the box's volume as it was left

        waitFor(pitchUp::hasOnClickListeners); // set up when the popup shows
        for (int i = 0; i < 30; i++) {
            pitchUp.performClick();
            volumeUp.performClick();
        }
        drain();
        assertEquals(24, manager.getToneValue());
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(24, (int) ReflectionHelpers.getField(player, "toneValue"));
    }

    @Test
    public void trialLimitPausesANonVipSongAndOpensVipPopup() throws Exception {
        player = linkPlayer(activity);
        SongItem paid = null;
        for (SongItem song : catalogue()) {
            if (!song.isFree()) {
                paid = song;
                break;
            }
        }
        SystemHelper.getInstance().setConfig(new JSONObject().put("try_duration", 600));
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        manager.setSongMeta("last_play_day", today);
        manager.setSongMeta("today_play_time", "600");
        int queued = manager.getPlaylist().size();
        manager.orderSong(paid);
        waitFor(() -> manager.getPlaylist().size() == queued + 1);
        startSongFile(60_000);

        waitFor(() -> {
            VipPopup vip = ReflectionHelpers.getField(SystemHelper.getInstance(), "vipPopup");
            return vip != null && vip.isShowing();
        });
        waitFor(() -> Boolean.FALSE.equals(manager.getPlayingState().getValue()) && player.isPaused());
        long position = player.getCurPosition();
        assertTrue(position > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(position, player.getCurPosition());
    }

    @Test
    public void delistedSongIsRefusedWithTheCodesMessage() throws Exception {
        SongItem delisted = new SongItem("下架的歌", "某歌手");
        delisted.setSongId(999999);

        manager.orderSong(delisted);

        waitFor(() -> "该歌曲已下架".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(manager.getPlaylist().isEmpty());
    }

    @Test
    public void startShowsThePlayerView() {
        View container = activity.findViewById(R.id.video_container);
        PlayerView playerView = SystemHelper.getInstance().getVideoView();
        assertEquals(container, playerView.getParent());
        assertTrue(playerView.isShown());
        assertTrue(playerView.findViewById(R.id.video_view).isShown());
    }

    @Test
    public void displayAddedWithNothingOrderedShowsThePresentation() throws Exception {
        ShadowDisplayManager.addDisplay("w1280dp-h720dp");
        VideoPlayer videoPlayer = ReflectionHelpers.getField(activity, "videoPlayer");
        waitFor(() -> ReflectionHelpers.getField(videoPlayer, "secondScreenPresentation") != null);
        PlayerPresentation presentation = ReflectionHelpers.getField(videoPlayer, "secondScreenPresentation");
        waitFor(() -> presentation.isShowing() && texts(presentation.getWindow().getDecorView()).contains("未点歌"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));   // the song texts are set in a post
        assertTrue(presentation.isShowing());
    }
}
