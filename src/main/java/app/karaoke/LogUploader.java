/*
 * Copies the device logcat stream into files under the storage log directory and uploads each file
 * over HTTP. startLogging clears the logcat buffer and starts a logcat process. A background
 * thread copies its output for as long as the recording flag is set, and a one-shot two-minute
 * timer triggers rotation. Rotation stops the process and the timer, then uploads the file as a
 * multipart form. The upload callback restarts logging whether the upload succeeds or fails, which
 * opens a new file and arms the next timer. The recording flag keeps a second logcat process from
 * starting while one runs.
 */
package app.karaoke;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {

    private Process process;
    // 标识是否正在录制
    private boolean recording = false;
    // 当前日志文件名
    private String logFileName;
    // 日志存储目录
    private String logDir = SystemHelper.getInstance().getStoragePath() + "/log/";
    private String logFilePath;
    private Timer rotateTimer;

    public LogUploader() {
    }

    // 创建目录（包含所有不存在的父目录）
    private boolean ensureDir(String path) {
        // Returns true if the directory already exists or was created, and false if creation fails
        // or throws.
        try {
            File dir = new File(path);
            if (dir.exists())
                return true;
            return dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    // 写入日志文件
    private void writeLogLines(BufferedReader reader) {
        // Opens in append mode, so a restart within the same minute writes to the same
        // minute-stamped file rather than replacing it.
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(logFilePath, true), StandardCharsets.UTF_8)) {
            String line;
            // Testing the flag first lets stopLogging end the copy. Destroying the process also
            // makes readLine end, and any exception from that is swallowed.
            while (recording && (line = reader.readLine()) != null) {
                writer.write(line + "\n");
            }
        } catch (Exception e) {
        }
    }

    // 上传当前日志文件
    private void uploadPendingLog() {
        // Does nothing until startLogging has set a path.
        if (logFilePath == null) return;
        File file = new File(logFilePath);
        if (file.exists()) {
            uploadFile(file);
        }
    }

    // 轮转时上传日志
    private void rotateLog() {
        // Uploads only after the process and timer are stopped, so the file is no longer being
        // written when it is sent.
        stopLogging(this::uploadPendingLog);
    }

    // 上传日志
    private void uploadFile(File file) {
        // Builds a new client for every upload, with a 10 s connect timeout and 30 s read and
        // write timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url("https://service.example/karaoke_sdk/log/upload")
                .post(multipartBody)
                .build();
        // The call runs asynchronously, and each outcome restarts logging, which starts the next
        // two-minute cycle.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                startLogging();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    System.out.println("Upload successful: " + response.body().string());
                    startLogging();
                } else {
                    System.err.println("Upload failed: " + response.code() + " " + response.message());
                    startLogging();
                }
            }
        });
    }

    // 开始录制日志
    public void startLogging() {
        // Prevents a second logcat process from starting while one is already running.
        if (recording)
            return;

        ensureDir(logDir);
        String logOem = SystemHelper.getInstance().getExtraInfo();
        // 根据当前时间生成文件名
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Names the file by minute, zero-padded as year_month_day_hour_minute. Calendar months
        // start at 0, hence the +1.
        logFileName = "app_" + logOem + "_" + String.format(Locale.getDefault(), "%04d_%02d_%02d_%02d_%02d", year, month, day, hour, minute) + ".log";
        logFilePath = logDir + logFileName;
        try {
            // 清空旧日志
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
        }

        try {
            // threadtime: 输出时间 + 进程 + PID + TID + 级别
            process = Runtime.getRuntime().exec("logcat -v threadtime");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

            // Set before the copy thread starts, so the thread's loop condition is already true.
            recording = true;

            new Thread(() -> writeLogLines(reader)).start();

            // 每两分钟轮转一次日志
            rotateTimer = new Timer();
            // Fires only once; the next timer comes from the restart that follows each upload.
            rotateTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    rotateLog();
                }
            }, 2 * 60 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface StopCallback {
        void onSuccess();
    }

    // 停止录制日志
    public void stopLogging(StopCallback onSuccess) {
        // Clearing the flag first stops the copy thread from writing any more lines.
        recording = false;
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e) {
            }
            process = null;
        }
        if (rotateTimer != null) {
            rotateTimer.cancel();
            rotateTimer = null;
        }
        // The callback runs on the calling thread; during rotation, that is the timer thread.
        if (onSuccess != null) {
            onSuccess.onSuccess();
        }
    }
}
