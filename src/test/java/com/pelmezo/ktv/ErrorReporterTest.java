package com.pelmezo.ktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;
import com.pelmezo.player.download.FileDownloader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** A failed song download reaches the report host, in the batch ErrorReporter sends 3 s after the event. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReporterTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void failedDownloadIsReportedInABatch() throws Exception {
        // behind the licence check: FactoryMediaPlayer.uploadInitStatus hands the device over once it passed
        ErrorReporter.getInstance().init(RuntimeEnvironment.getApplication(), "src1", "ktv1", "1.0.0", 1, 0,
                "00:11:22:33:44:55", "android1");
        DownloadBean bean = new DownloadBean("tone", "8002", folder.getRoot().getPath());
        bean.id = 1;
        DownloadParams params = new DownloadParams();
        params.musicno = "8002";
        CountDownLatch failed = new CountDownLatch(1);
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart(String taskId, String url, String filePath, long totalSize) {
            }

            @Override
            public void onProgress(String taskId, int percent) {
            }

            @Override
            public void onDownloaded(String taskId, String url, String filePath, int fileSize) {
            }

            @Override
            public void onFail(String taskId, int state, int code, String msg) {
                failed.countDown();
            }
        };
        new DownloadController(bean, params, listener);
        new FileDownloader().startDownload("https://media.example/song/missing.wav?token=t", bean, listener);
        assertTrue(failed.await(30, TimeUnit.SECONDS));

        JsonArray batches = new JsonArray();
        for (int i = 0; i < 100 && batches.isEmpty(); i++) {
            Thread.sleep(100);
            SystemClock.sleep(1000); // the report thread's clock
            batches = reports();
        }
        assertEquals(1, batches.size());
        JsonObject batch = batches.get(0).getAsJsonObject();
        assertEquals("00:11:22:33:44:55", batch.getAsJsonObject("params").get("_mac").getAsString());
        assertEquals("ktv1", batch.getAsJsonObject("params").get("ktv_id").getAsString());
        JsonObject event = batch.getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("DownloadInfoError", event.get("0").getAsString());
        assertEquals("8002", event.get("6").getAsString());
        assertEquals("404", event.get("8").getAsString());
    }

    private static JsonArray reports() throws Exception {
        Request request = new Request.Builder().url("https://log5.vendor-a.example/car/event").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonArray();
        }
    }
}
