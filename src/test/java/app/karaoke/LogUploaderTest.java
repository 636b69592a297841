package app.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The log recorder: logcat's lines go to the log file, which is uploaded to the log host when the log rotates. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsTheLogAndUploadsItOnRotation() throws Exception {
        // behind the licence check: LicenseFlow starts the uploader when the config asks (is_log_upload),
        // once the storage path and the licence code are known
        SystemHelper.getInstance().setStoragePath(folder.getRoot().getPath());
        SystemHelper.getInstance().setExtraInfo("LIC0001");
        LogUploader uploader = new LogUploader();
        uploader.startLogging();

        File dir = new File(folder.getRoot(), "log");
        String recorded = "";
        for (int i = 0; i < 100 && !recorded.contains("song 8001 ordered"); i++) {
            for (int line = 0; line < 50; line++) Log.i("LogUploaderTest", "song 8001 ordered, line " + line);
            Thread.sleep(100); // the recorder writes its file in blocks of 8 KB
            File[] files = dir.listFiles();
            recorded = files == null || files.length == 0 ? "" : Files.readString(files[0].toPath());
        }
        assertTrue(recorded, recorded.contains("I/LogUploaderTest: song 8001 ordered"));

        Method rotate = LogUploader.class.getDeclaredMethod("rotateLog"); // the task of its 2-minute timer
        rotate.setAccessible(true);
        rotate.invoke(uploader);

        JsonObject uploaded = new JsonObject();
        for (int i = 0; i < 100 && uploaded.size() == 0; i++) {
            Thread.sleep(100);
            uploaded = logs();
        }
        assertEquals(1, uploaded.size());
        Map.Entry<String, com.google.gson.JsonElement> file = uploaded.entrySet().iterator().next();
        assertTrue(file.getKey(), file.getKey().matches("app_LIC0001_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.log"));
        assertTrue(file.getValue().getAsString().contains("song 8001 ordered"));

        // an upload that went through starts the next recording
        Field recording = LogUploader.class.getDeclaredField("recording");
        recording.setAccessible(true);
        for (int i = 0; i < 50 && !recording.getBoolean(uploader); i++) Thread.sleep(100);
        assertTrue(recording.getBoolean(uploader));
        uploader.stopLogging(null);
    }

    private static JsonObject logs() throws Exception {
        Request request = new Request.Builder().url("https://service.example/karaoke_sdk/log/upload").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
