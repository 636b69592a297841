package com.pelmezo.ktv;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import media.MediaSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Thunderstone LS file (source type 6): lyrics in its head, two audio streams in 1024-byte blocks. */
@RunWith(RobolectricTestRunner.class)
public class DualTrackPlayerTest {

    private static final String LYRICS = "[00:01.00]月亮代表我的心";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsLsFileWithLyricsAndVocalSwitch() throws Exception {
        File ls = ls(LYRICS.getBytes("GBK"), wav(32000), wav(16000)); // original 1 s, backing 0.5 s
        DualTrackPlayer player = new DualTrackPlayer(false);
        AtomicBoolean prepared = new AtomicBoolean();
        AtomicBoolean completed = new AtomicBoolean();
        player.setOnPreparedListener(mp -> prepared.set(true));
        player.setOnCompletionListener(mp -> completed.set(true));
        player.setDataSource(new MediaSource(ls.getPath(), 6));
        player.prepareAsync();
        await(prepared::get);

        assertEquals(LYRICS, player.getLyrics());
        assertEquals(1000, player.getDuration());

        player.setVolume(80);
        player.start();
        assertEquals(80, player.leftPlayer.volume);
        assertEquals(0, player.rightPlayer.volume);
        player.selectAudioStream(2);
        assertEquals(0, player.leftPlayer.volume);
        assertEquals(80, player.rightPlayer.volume);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(completed.get());
    }

    @Test
    public void sourceThatFailsToOpenOrLoadReachesTheErrorListener() throws Exception {
        DualTrackPlayer player = new DualTrackPlayer(false);
        AtomicInteger errors = new AtomicInteger();
        player.setOnErrorListener((mp, what, extra) -> errors.incrementAndGet() > 0);
        player.setDataSource(new MediaSource(new File(folder.getRoot(), "missing.ls").getPath(), 6));
        player.prepareAsync();
        await(() -> errors.get() == 1);

        player.setDataSource(new MediaSource(ls(LYRICS.getBytes("GBK"), wav(32000), wav(16000)).getPath(), 6));
        player.reset(); // drops the lyrics reader and keeps the source
        player.prepareAsync();
        await(() -> errors.get() == 2);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** 48-byte head, three 40-byte entries (lyrics, the two streams), GBK lyrics, the streams in turns of 1024 bytes. */
    private File ls(byte[] lyrics, byte[] left, byte[] right) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Arrays.copyOf("THUNDERSTONE_MUSIC v1.0".getBytes(), 48));
        int offset = 48 + 3 * 40;
        String[] names = {"lyrics.txt", "original.wav", "backing.wav"};
        int[] lengths = {lyrics.length, left.length, right.length};
        for (int i = 0; i < 3; i++) {
            out.write(Arrays.copyOf(names[i].getBytes(), 32));
            out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(lengths[i]).putInt(offset).array());
            offset += lengths[i];
        }
        out.write(lyrics);
        for (int at = 0; at < Math.max(left.length, right.length); at += 1024) {
            out.write(Arrays.copyOfRange(left, Math.min(at, left.length), Math.min(at + 1024, left.length)));
            out.write(Arrays.copyOfRange(right, Math.min(at, right.length), Math.min(at + 1024, right.length)));
        }
        File file = folder.newFile("song.ls");
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** A 16 kHz mono 16-bit WAV file with this many bytes of silence. */
    private static byte[] wav(int size) {
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(size);
        return b.array();
    }
}
