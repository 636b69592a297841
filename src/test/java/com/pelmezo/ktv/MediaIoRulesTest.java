package com.pelmezo.ktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmezo.ktv.thunderstream.MediaUrl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the player's IO rests on: cache file ranges, the LS file header, the IO source by scheme. */
@RunWith(RobolectricTestRunner.class)
public class MediaIoRulesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void localCacheFileKeepsDownloadedRangesAfterTheData() throws Exception {
        String path = new File(folder.getRoot(), "song.cache").getPath();
        LocalCacheFile cache = new LocalCacheFile();
        cache.open(path, 1000);
        cache.advance(100);                 // [0,100)
        cache.setDownloadPosition(500);     // a seek: a second range from 500
        cache.advance(100);                 // [500,600)
        assertTrue(cache.saveBreakpoints());
        assertEquals(1000 + 2 * 8, new File(path).length());

        LocalCacheFile reopened = new LocalCacheFile();
        reopened.open(path, 1000);
        assertEquals(100, reopened.getDownloadEnd());
        reopened.seekTo(520);               // inside [500,600): download resumes at the range's end
        assertEquals(600, reopened.rebaseSeek(520));
        reopened.seekTo(300);               // in no range: download from the seek
        assertEquals(300, reopened.rebaseSeek(300));

        reopened.setDownloadPosition(100);
        reopened.advance(400);              // [0,500) touches [500,600): one range when saved
        assertTrue(reopened.saveBreakpoints());
        assertEquals(1000 + 8, new File(path).length());
    }

    @Test
    public void localCacheFileReaderEndsWhenTheDownloadStopsAfterProgress() throws Exception {
        String path = new File(folder.getRoot(), "stopped.cache").getPath();
        LocalCacheFile cache = new LocalCacheFile();
        cache.open(path, 1000);
        assertEquals(0, cache.init());
        cache.advance(100);                 // progress: [0,100) ...
        cache.markStopped();                // ... then the download stops before the reader wakes
        ExecutorService reader = Executors.newSingleThreadExecutor();
        try {
            Future<Integer> read = reader.submit(() -> cache.read(new byte[500], 0, 500));
            assertEquals(-1, (int) read.get(5, TimeUnit.SECONDS));
        } finally {
            reader.shutdownNow();
        }
    }

    private static byte[] lsFile(String version, String lyrics, byte[] audio) throws Exception {
        byte[] text = lyrics.getBytes(Charset.forName("GBK"));
        ByteBuffer b = ByteBuffer.allocate(48 + 3 * 40 + text.length + audio.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(("THUNDERSTONE_MUSIC " + version).getBytes("US-ASCII")).position(48);
        int[] lengths = {text.length, audio.length / 2, audio.length / 2};
        int offset = 48 + 3 * 40;
        for (int i = 0; i < 3; i++) {
            b.put(String.format("%-32s", "entry" + i).getBytes("US-ASCII")).putInt(lengths[i]).putInt(offset);
            offset += lengths[i];
        }
        return b.put(text).put(audio).array();
    }

    private static LyricsReader reader(File file) throws Exception {
        FileMediaSource source = new FileMediaSource();
        source.open(file.getPath());
        return new LyricsReader(source);
    }

    @Test
    public void lyricsReaderReadsTheLyricsOfAnLsV10FileOnly() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5, 6, 7, 8};
        File v10 = folder.newFile("v10.ls");
        Files.write(v10.toPath(), lsFile("v1.0", "[00:01.00]歌词", audio));
        LyricsReader lyrics = reader(v10);
        lyrics.load();
        assertEquals("[00:01.00]歌词", lyrics.getLyrics());
        lyrics.rewind();                    // past header, entries and lyrics: the audio
        byte[] read = new byte[audio.length];
        assertEquals(audio.length, lyrics.read(read, 0, read.length));
        assertArrayEquals(audio, read);

        File v11 = folder.newFile("v11.ls");
        Files.write(v11.toPath(), lsFile("v1.1", "[00:01.00]x", audio));
        LyricsReader newer = reader(v11);
        newer.load();
        assertTrue(newer.isV11());
        assertNull(newer.getLyrics());
    }

    @Test
    public void mediaUrlChoosesItsSourceByScheme() throws Exception {
        assertEquals(MediaUrl.UrlType.UrlTypeHTTP, new MediaUrl("https://media.example/song/a.wav").getUrlType());
        assertEquals(MediaUrl.UrlType.UrlTypeHTTP, new MediaUrl("HTTP://media.example/song/a.wav").getUrlType());
        assertEquals(MediaUrl.UrlType.UrlTypeUDP, new MediaUrl("udp://@239.0.0.1:5000").getUrlType());

        File file = folder.newFile("a.wav");
        Files.write(file.toPath(), new byte[]{9, 8, 7});
        MediaUrl local = new MediaUrl(file.getPath());
        assertEquals(MediaUrl.UrlType.UrlTypeFILE, local.getUrlType());
        MediaSource source = local.getSource();
        assertEquals(0, source.open(local.getUrl()));
        byte[] read = new byte[3];
        assertEquals(3, source.read(read, 0, 3));
        assertArrayEquals(new byte[]{9, 8, 7}, read);

        MediaUrl stream = new MediaUrl("ls-left", new ByteArrayInputStream(new byte[]{5, 6}));
        assertEquals(MediaUrl.UrlType.UrlTypeInputStream, stream.getUrlType());
        assertEquals(2, stream.getSource().read(read, 0, 3));
    }
}
