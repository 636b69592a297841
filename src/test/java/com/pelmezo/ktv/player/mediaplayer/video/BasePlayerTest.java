package com.pelmezo.ktv.player.mediaplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.ktv.AbstractThunderPlayer;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.player.mediaplayer.callback.InitPlayerCallback;
import com.pelmezo.ktv.player.mediaplayer.callback.SimpleVodCallBack;
import com.pelmezo.ktv.player.mediaplayer.config.Config;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A song through BasePlayer and its IJK core, behind the SDK's licence check: the player is built as
 * FactoryMediaPlayer.createPlayer builds it after a pass, the source goes to the core as BasePlayer hands it on
 * after its check, and ErrorReporter is set up as the pass would.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private BasePlayer player;
    private final CountDownLatch prepared = new CountDownLatch(1);
    private final CountDownLatch completed = new CountDownLatch(1);

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ErrorReporter.getInstance().init(context, "", "", Config.getVersionName(), Config.getVersionCode(),
                FactoryMediaPlayer.PLAYER_IJK, "", "");
        player = new BasePlayer(FactoryMediaPlayer.PLAYER_IJK, 0, true);
        player.setOnPreparedListener(mp -> {
            assertSame(player, mp);
            prepared.countDown();
        });
        player.setOnCompletionListener(mp -> completed.countDown());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("callback", 0, latch.getCount());
    }

    /** a mono 16-bit 8 kHz WAV of silence, written to file */
    public static File wav(File file, int ms) throws Exception {
        int bytes = 8000 * 2 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(bytes);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private void playLocal(int ms) throws Exception {
        player.player.setDataSource(wav(folder.newFile("song.wav"), ms).getPath());
        player.prepareAsync();
        await(prepared);
        player.start();
    }

    /** the ijkplayer (stand-in) under the core: state, video player, engine config, wrapper */
    private IjkMediaPlayer ijk() {
        ThunderMediaPlayer media = ReflectionHelpers.getField(player.player, "player");
        AbstractThunderPlayer engine = media.iThunderPlayer.iThunderPlayer.iThunderPlayer.iThunderPlayer;
        return ReflectionHelpers.getField(engine, "ijkPlayer");
    }

    @Test
    public void localSongPlaysToCompletion() throws Exception {
        playLocal(1000);
        assertEquals(1000, player.getDuration());
        assertTrue(player.isPlaying());
        idle(1000);
        await(completed);
    }

    @Test
    public void pauseHoldsThePositionAndResumeMovesItOn() throws Exception {
        playLocal(2000);
        idle(300);
        assertEquals(300, player.getCurPosition());
        assertTrue(player.pause());
        assertTrue(player.isPaused());
        idle(500);
        assertEquals(300, player.getCurPosition());
        player.resume();
        idle(200);
        assertEquals(500, player.getCurPosition());
    }

    @Test
    public void originalAndBackingTrackSelectTheOtherChannel() throws Exception {
        playLocal(1000);
        assertEquals(1, player.getAudioStreamCount());
        assertTrue(player.setAudioChannelMode(1));
        assertEquals(1, ijk().getSelectAudioChannel());
        assertTrue(player.setAudioChannelMode(0));
        assertEquals(0, ijk().getSelectAudioChannel());
    }

    @Test
    public void missingSongFileReachesTheErrorCallback() throws Exception {
        CountDownLatch failed = new CountDownLatch(1);
        AtomicInteger what = new AtomicInteger();
        AtomicInteger extra = new AtomicInteger();
        player.setOnErrorListener((mp, w, e) -> {
            what.set(w);
            extra.set(e);
            failed.countDown();
            return true;
        });
        player.player.setDataSource("https://media.example/song/missing.wav");
        player.prepareAsync();
        await(failed);
        assertEquals(-1004, what.get());
        assertEquals(ThunderMediaPlayer.EXTRA_ERROR_NOSONG, extra.get());
    }

    @Test
    public void onlineSongPlaysFromTheCacheFileWhileItDownloads() throws Exception {
        CountDownLatch downloaded = new CountDownLatch(1);
        AtomicReference<String> cacheFile = new AtomicReference<>();
        player.setOnCacheDownloadListener(new IMediaPlayer.OnCacheDownloadListener() {
            @Override
            public void onCacheDownloadProgress(String song, int progress) {
            }

            @Override
            public void onCacheFileDownloaded(String song, String path, int length) {
                cacheFile.set(song);
                downloaded.countDown();
            }
        });
        DownloadBean bean = new DownloadBean("tone", "100101", folder.getRoot().getPath());
        bean.playWithDownload = true;
        player.player.setDataSource("{\"musicno\":100101}", bean);
        player.prepareAsync();
        await(prepared);
        assertEquals(48_000, player.getDuration());
        player.start();
        idle(1000);
        assertEquals(1000, player.getCurPosition());
        await(downloaded);
        assertTrue(cacheFile.get().startsWith(folder.getRoot().getPath() + "/100101.wav."));
        assertEquals(1_536_044 + 128, new File(cacheFile.get()).length() - 8);
    }

    @Test
    public void createPlayerIsRefusedByTheLicence() throws Exception {
        CountDownLatch initFailed = new CountDownLatch(1);
        FactoryMediaPlayer factory = FactoryMediaPlayer.getInstance();
        factory.initPlayer(RuntimeEnvironment.getApplication(), FactoryMediaPlayer.PLAYER_IJK, "sn",
                new SimpleVodCallBack() {
                    @Override
                    public void onDealAction(VodRequestAction request, VodReponseAction response) {
                    }
                }, new InitPlayerCallback() {
                    @Override
                    public void onError(int type, int code, String message) {
                        initFailed.countDown();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void reInitComplete() {
                    }
                });
        await(initFailed);
        AtomicInteger code = new AtomicInteger();
        assertNull(factory.createPlayer(0, (c, message) -> code.set(c), true));
        assertEquals(PlayerInitInfo.InitCheckInfo.TD_INIT_FAILED.getCode(), code.get());
    }
}
