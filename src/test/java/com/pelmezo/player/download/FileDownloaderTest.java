package com.pelmezo.player.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;
import com.pelmezo.ktv.ErrorReporter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Song-file downloads from the song-file stand-in (stubs/data/songs), as SongDownloader starts them. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static final String SONG = "https://media.example/song/tone440.wav?token=t";

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsSongFileWithProgressAndCompletion() throws Exception {
        Download first = new Download(1).run(SONG);
        assertPassThroughLayout(first);
        assertEquals(served().length + 128, first.size);
        assertTrue(first.progress.size() >= 2);
        for (int i = 1; i < first.progress.size(); i++) assertTrue(first.progress.get(i) > first.progress.get(i - 1));

        Download again = new Download(2).run(SONG); // the file is complete: handed back, nothing fetched
        assertEquals(first.path, again.path);
        assertTrue(again.progress.isEmpty());
    }

    @Test
    public void resumesAfterBreakWithRangedGetFromWhereItStopped() throws Exception {
        Download broken = new Download(3);
        broken.stopAtFirstProgress = true;
        broken.run(SONG);
        assertEquals(1, broken.progress.size());
        assertNull(broken.path);

        Download resumed = new Download(4).run(SONG);
        // went on from the break (a fresh start would report the break's percentage again) ...
        assertTrue(resumed.progress.get(0) > broken.progress.get(0));
        // ... and the ranged GET brought exactly the bytes after it
        assertPassThroughLayout(resumed);
    }

    @Test
    public void missingFileAndCutConnectionReachOnFail() throws Exception {
        Download missing = new Download(5).run("https://media.example/song/missing.wav?token=t");
        assertArrayEquals(new int[] {-2, 404}, missing.failure); // avInfoErrorCode, the header GET's status

        byte[] body = new byte[300_000];
        Download cut = new Download(6).run(body, "cut", file -> file.setBody(new Buffer().write(body))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertArrayEquals(new int[] {-3, -1}, cut.failure); // downloadErrorCode, a failure without its own code

        ErrorReporter.getInstance().init(RuntimeEnvironment.getApplication(), "", "", "1.0", 1, 0, "", ""); // as the player does
        Download truncated = new Download(7).run(body, "short",
                file -> file.setChunkedBody(new Buffer().write(body, 0, 200_000), 8192)); // ends early, no length
        assertNull(truncated.path);
        assertArrayEquals(new int[] {-3, -1}, truncated.failure);
    }

    private static byte[] served() throws Exception {
        return Files.readAllBytes(Path.of(System.getProperty("standin.data"), "songs", "tone440.wav"));
    }

    /** Downloaded; the local file: 128 zero bytes (the header ThunderDecrypt keeps), then the served bytes. */
    private static void assertPassThroughLayout(Download download) throws Exception {
        assertNull("onFail " + Arrays.toString(download.failure), download.failure);
        byte[] served = served();
        byte[] local = Files.readAllBytes(Path.of(download.path));
        byte[] expected = new byte[128 + served.length];
        System.arraycopy(served, 0, expected, 128, served.length);
        assertArrayEquals(expected, Arrays.copyOf(local, expected.length)); // then LocalCacheFile's breakpoint record
    }

    /** One download of song 8001 with its DownloadController, and what FileDownloader told the listener. */
    private final class Download implements DownloadListener {
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);
        final DownloadBean bean;
        final DownloadParams params = new DownloadParams();
        DownloadController controller;
        boolean stopAtFirstProgress;
        volatile String path;
        volatile int size;
        volatile int[] failure;

        Download(long id) {
            bean = new DownloadBean("tone", "8001", folder.getRoot().getPath());
            bean.id = id;
            params.musicno = "8001-" + id;
        }

        Download run(String url) throws Exception {
            controller = new DownloadController(bean, params, this);
            new FileDownloader().startDownload(url, bean, this);
            assertTrue(ended.await(30, TimeUnit.SECONDS));
            // a stopped download has ended when it lets go of its controller (its breakpoints saved)
            for (int i = 0; stopAtFirstProgress && DownloadController.getDownloadController(params) != null; i++) {
                assertTrue(i < 1000);
                Thread.sleep(10);
            }
            return this;
        }

        /** Served a file of body's bytes whose first GET gives them all and whose ranged GETs answer as ranged makes them. */
        Download run(byte[] body, String name, UnaryOperator<MockResponse> ranged) throws Exception {
            try (MockWebServer server = new MockWebServer()) {
                server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        if (request.getMethod().equals("POST")) {
                            return new MockResponse().setBody("{\"format\":{\"size\":\"" + body.length + "\"}}");
                        }
                        MockResponse file = new MockResponse().setHeader("ETag", "\"" + name + "\"");
                        return request.getHeader("Range") == null ? file.setBody(new Buffer().write(body)) : ranged.apply(file);
                    }
                });
                return run(server.url("/song/" + name + ".wav?token=t").toString());
            }
        }

        @Override
        public void onStart(String taskId, String url, String filePath, long totalSize) {
        }

        @Override
        public void onProgress(String taskId, int percent) {
            progress.add(percent);
            if (stopAtFirstProgress) {
                controller.stop(); // on the download's thread, so it stops right here
                ended.countDown();
            }
        }

        @Override
        public void onDownloaded(String taskId, String url, String filePath, int fileSize) {
            path = url; // FileDownloader hands the local path here and the file name as filePath
            size = fileSize;
            ended.countDown();
        }

        @Override
        public void onFail(String taskId, int state, int code, String msg) {
            failure = new int[] {state, code};
            ended.countDown();
        }
    }
}
