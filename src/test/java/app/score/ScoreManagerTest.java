package app.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.pelmezo.ktv.PlayerCore;
import com.pelmezo.ktv.player.mediaplayer.video.IMediaPlayer;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.Video.FullscreenPlayerFragment;
import com.pelmezo.ktvplayer.Video.VideoPlayer;
import com.pelmezo.ktvplayer.Video.VideoPlayerManagerTest;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.sdk.score.LyricToneData;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import app.karaoke.SystemHelper;
import app.ui.LyricScorer;
import callback.DownloadCallback;
import standin.StandIns;

/**
 * Scoring as the app joins it: the LyricScorer that VideoPlayerManager creates and starts after the licence
 * passes (the licence refuses in every run, so the test makes it as initPlayerSdk does), attached when scoring
 * is switched on; the microphone is Robolectric's AudioRecord, fed with a voice that follows song 100101's
 * reference notes at the player's position. The player is built as the SDK's createPlayer builds it after a pass.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private VideoPlayerManager manager;
    private MainActivity activity;
    private IMediaPlayer player;
    private List<LyricToneData> tones;
    /** Semitones from the reference that the singer sings, null = silence. */
    private volatile Integer shift;
    private volatile boolean singing = true;
    /** The microphone has handed a buffer on and scoring has not yet asked for the next: the song waits. */
    private volatile boolean handedOn;
    private long samples;
    private long micStart = -1;

    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        SystemHelper.instance = null;
        activity = Start.launch().get();
        manager = VideoPlayerManager.getInstance();
        LyricScorer scorer = new LyricScorer(activity);
        scorer.start();
        ReflectionHelpers.setField(manager, "mScoreManager", scorer);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                return sing(buffer, offset, length);
            }
        });
    }

    @After
    public void stop() {
        singing = false;
        manager.recycle();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void followingTheReferenceScoresHigh() throws Exception {
        shift = 0;
        assertTrue(total(100101) > 95);
    }

    @Test
    public void lastPhraseEndingInAGapBeforeTheRestStillCounts() throws Exception {
        shift = 0;
        assertTrue(total(100102) > 95);   // new_100102: the last note ends 50 ms before the closing rest
    }

    @Test
    public void silenceScoresNothing() throws Exception {
        shift = null;
        assertEquals(0, total(100101), 0);
    }

    @Test
    public void wrongPitchScoresLow() throws Exception {
        shift = 6;
        assertTrue(total(100101) < 40);
    }

    @Test
    public void scoreFileTheHostLacksFailsTheDownload() throws Exception {
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        ScoreManager.getInstance().startRecording("999999", new DownloadCallback() {
            @Override
            public void onDownloaded(String id, String path) {
                result[0] = path;
                done.countDown();
            }

            @Override
            public void onDownloadFailed(String id, int type, int code, String msg) {
                result[0] = "failed " + type + " " + code;
                done.countDown();
            }
        });
        assertTrue("no download result", done.await(10, TimeUnit.SECONDS));
        assertEquals("failed 2 404", result[0]);
    }

    /**
     * Orders song {@code songNo} (its reference pitch file on the scores host), opens the fullscreen player,
     * switches scoring on and plays song 100101's file through the player's core; returns the score the
     * fullscreen shows once the total is in.
     */
    private double total(int songNo) throws Exception {
        tones = LyricParser.parse(new String(Files.readAllBytes(
                Paths.get(System.getProperty("standin.data"), "scores", "new_" + songNo + ".txt"))));
        player = VideoPlayerManagerTest.linkPlayer(activity);
        VideoPlayer videoPlayer = ReflectionHelpers.getField(activity, "videoPlayer");
        SongItem song = new SongItem("偏爱", "张芸京");
        song.setSongId(songNo);
        manager.orderSong(song);
        waitFor(() -> manager.getPlaylist().size() == 1);

        SystemHelper.getInstance().getVideoView().findViewById(R.id.video_view).performClick();
        waitFor(() -> ReflectionHelpers.getField(videoPlayer, "fullScreenDialog") != null);
        FullscreenPlayerFragment fullscreen = ReflectionHelpers.getField(videoPlayer, "fullScreenDialog");
        waitFor(() -> fullscreen.getDialog() != null && fullscreen.getDialog().isShowing());
        manager.setScoreEnabled(true);
        waitFor(() -> Boolean.TRUE.equals(manager.getScoreEnabled().getValue()));

        Thread.sleep(300); // the queue's own attempt, which the licence check stops at the data source
        PlayerCore core = ReflectionHelpers.getField(player, "player");
        core.setDataSource(Paths.get(System.getProperty("standin.data"), "songs", "100101.wav").toString());
        player.prepareAsync();

        waitFor(() -> player.getCurPosition() > 10_500);
        return ReflectionHelpers.getField(fullscreen, "currentScore");
    }

    /** The microphone: hands a buffer on when the song has played it, the reference notes moved by {@code shift}. */
    private int sing(byte[] buffer, int offset, int length) {
        handedOn = false;
        if (micStart < 0) {
            micStart = SystemClock.uptimeMillis();
        }
        long ready = micStart + (samples + length / 2) * 1000 / 48000;
        while (singing && SystemClock.uptimeMillis() < ready) {
            LockSupport.parkNanos(1_000_000);
        }
        long end = player.getCurPosition();
        for (int i = 0; i + 1 < length; i += 2, samples++) {
            long at = end - (length - i) / 2 * 1000L / 48000;
            int pitch = 127;
            for (LyricToneData tone : tones) {
                if (tone.getStartTime() <= at && at < tone.getEndTime()) {
                    pitch = tone.getPitch();
                }
            }
            double hz = 440 * Math.pow(2, (pitch + (shift == null ? 0 : shift) - 69) / 12.0);
            short value = shift == null || pitch == 127 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * hz * samples / 48000));
            buffer[offset + i] = (byte) value;
            buffer[offset + i + 1] = (byte) (value >> 8);
        }
        handedOn = true;
        return length;
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (handedOn) {
                Thread.sleep(1);
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }
}
