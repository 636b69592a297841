package com.pelmezo.android.stb.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resumesPartFileFromItsLength() throws Exception {
        byte[] served = Files.readAllBytes(Path.of(System.getProperty("standin.data"), "songs", "tone440.wav"));
        byte[] part = new byte[100_000];
        Arrays.fill(part, (byte) 'x'); // not the served bytes: a download from the start would replace them
        Files.write(folder.getRoot().toPath().resolve("tone440.wav.part"), part);

        String path = DownloadUtil.downloadFileSync2(folder.getRoot().getPath(),
                "https://media.example/song/tone440.wav?token=t");

        assertEquals(new File(folder.getRoot(), "tone440.wav").getAbsolutePath(), path);
        byte[] expected = Arrays.copyOf(part, served.length);
        System.arraycopy(served, part.length, expected, part.length, served.length - part.length);
        assertArrayEquals(expected, Files.readAllBytes(Path.of(path)));
    }

    @Test
    public void startsAgainWhenServerTakesNoRanges() throws Exception {
        byte[] body = "the whole file".getBytes();
        Files.write(folder.getRoot().toPath().resolve("plain.bin.part"), "stale".getBytes());
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse()); // HEAD with a Range: 200, not 206
            server.enqueue(new MockResponse().setBody(new Buffer().write(body)));

            String path = DownloadUtil.downloadFileSync2(folder.getRoot().getPath(), server.url("/plain.bin").toString());

            assertArrayEquals(body, Files.readAllBytes(Path.of(path)));
        }
    }
}
