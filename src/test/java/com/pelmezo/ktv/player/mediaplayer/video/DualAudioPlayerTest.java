package com.pelmezo.ktv.player.mediaplayer.video;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/**
 * The HiSilicon core with an audio song: KtvPlayer hands its PCM on, CastPlayer plays it through
 * AudioTrackPlayerManager's states (ready, playing, paused, completed) into AudioTracks.
 */
@RunWith(RobolectricTestRunner.class)
public class DualAudioPlayerTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void audioSongPlaysThroughAudioTracksWithPauseAndResume() throws Exception {
        byte[] pcm = new byte[32000]; // 1 s of 16 kHz mono 16-bit
        File song = wav(pcm);
        AtomicInteger written = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            DualAudioPlayer player = new DualAudioPlayer(90, 0, null);
            CountDownLatch prepared = new CountDownLatch(1);
            CountDownLatch completed = new CountDownLatch(1);
            player.setPreparedCallback(core -> prepared.countDown());
            player.setCompletionCallback(core -> completed.countDown());
            player.setDataSource(song.getPath());
            player.prepareAsync();
            assertTrue(prepared.await(5, SECONDS));

            player.start();
            for (int i = 0; i < 250 && written.get() == 0; i++) Thread.sleep(20);
            assertTrue(written.get() > 0);
            assertTrue(player.pause());
            Thread.sleep(300);
            int atPause = written.get();
            Thread.sleep(400);
            assertEquals(atPause, written.get());
            assertTrue(atPause < pcm.length);

            player.resume();
            assertTrue(completed.await(5, SECONDS));
            assertEquals(pcm.length, written.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void droppedPlayerEndsItsEventThread() throws Throwable {
        KtvPlayer player = new KtvPlayer(90, 0, null);
        Thread events = ReflectionHelpers.<Handler>getField(player, "mEventHandler").getLooper().getThread();
        ReflectionHelpers.callInstanceMethod(player, "finalize"); // what the collector runs once the player is dropped
        events.join(5000);
        assertFalse(events.isAlive());
    }

    @Test
    public void clearedErrorListenerLetsAPlayerErrorComplete() throws Exception {
        KtvPlayer player = new KtvPlayer(90, 0, null);
        CountDownLatch completed = new CountDownLatch(1);
        player.setOnErrorListener(null);
        player.setOnCompletionListener(mp -> completed.countDown());
        player.prepareAsync(); // no source: the player posts MEDIA_ERROR
        assertTrue(completed.await(5, SECONDS));
    }

    private File wav(byte[] pcm) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(pcm.length).put(pcm);
        File file = folder.newFile("song.wav");
        Files.write(file.toPath(), b.array());
        return file;
    }
}
