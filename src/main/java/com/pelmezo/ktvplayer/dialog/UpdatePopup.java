/*
 * Shows an app-update dialog that downloads an APK, checks it, and hands it to the system
 * installer. setDownloadUrl must run before any button click, because it sets both downloadUrl and
 * apkPath, which the click handler and DownloadTask read. The negative button drives everything
 * through two flags. Its first click either finds an existing file or starts a DownloadTask that
 * streams the body into apkPath and reports percent progress. Its second click checks the file's
 * MD5 and then installs it, or deletes it and downloads again. dismiss cancels any running task
 * and reschedules the shared hide.
 */
package com.pelmezo.ktvplayer.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.pelmezo.ktvplayer.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.ActionDialogBinding;

import app.karaoke.SystemHelper;

public class UpdatePopup extends CustomBasePopupWindow {
    @Nullable
    private ActionDialogBinding binding;
    /**
     * Shared singleton that supplies the storage path, the config JSON, the file helpers, and the
     * cancelHide/scheduleHide pair.
     */
    SystemHelper settings = SystemHelper.getInstance();
    /**
     * Set only in setDownloadUrl. It is both the download target and the file that is checked and
     * installed.
     */
    String apkPath;
    @Nullable
    private UpdatePopup.DownloadTask downloadTask;

    @Nullable
    private String downloadUrl;
    /**
     * False means the next click starts a download or finds an existing file. True means the next
     * click tries to install.
     */
    private boolean downloadStarted = false;
    /**
     * While true, clicks are ignored. It is cleared in onPostExecute, or on the background thread
     * when I/O fails.
     */
    private boolean downloading = false;

    /**
     * The size comes from dimension resources. Back press and outside touches do not dismiss, so
     * only the buttons close the popup.
     */
    public UpdatePopup(@NonNull Context mContext) {
        super(mContext);
        this.setContentView(this.createPopupById(R.layout.update_dialog));
        this.setBackgroundColor(getContext().getColor(R.color.popup_background));
        this.setPopupGravity(Gravity.CENTER);
        this.setWidth((int)mContext.getResources().getDimension(R.dimen.update_popup_width));
        this.setHeight((int)mContext.getResources().getDimension(R.dimen.update_popup_height));
        this.setBackPressEnable(false);
        this.setOutSideDismiss(false);
    }

    private void onCancelClick(View view) {
        dismiss();
    }





    /**
     * Click handler for the negative button. Its behaviour depends on downloadStarted, which the
     * download result and the existing-file check leave set or clear.
     */
    private void onDownloadClick(View view) {
        if (downloading) {
            return; // 下载进行时不执行其他操作
        }

        if (!downloadStarted) {
            downloadStarted = true; // 标记下载开始
            // The directory is created first because both the existence check and the download
            // sink use a file inside it.
            settings.createDir(settings.getStoragePath() + "/apk");

            // 检查文件是否存在
            if (settings.fileExists(settings.getStoragePath() + "/apk/" + downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1))) {
                // The file name is the URL's last segment, e.g. /d/abc123.apk gives abc123.apk,
                // the same file as apkPath. downloadStarted stays true, so the next click goes to
                // the install branch, which checks the MD5 first.
                downloading = false;
                binding.positiveButton.setVisibility(View.GONE);
                binding.titleText.setText("下载完成，立即安装？");
                binding.positiveButton.setText("稍后安装");
                binding.negativeButton.setText("立即安装");
                return;
            }

            // Set before execute so that repeated clicks during startup are ignored.
            downloading = true; // 标记正在下载
            downloadTask = new DownloadTask();
            downloadTask.execute();
        } else {
            Log.d("downloadTask install", apkPath);
            // The segment between the last '/' and the last '.', e.g. /d/abc123.apk gives abc123.
            // It is logged here and recomputed for the MD5 check.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1, downloadUrl.lastIndexOf("."));
            Log.d("downloadTask install", fileName);
            // The expected digest is that name, so it must be the lowercase hex MD5 that checkMd5
            // produces.
            if (checkMd5(apkPath, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1, downloadUrl.lastIndexOf(".")))) {
                installApk();
            } else {
                // A digest mismatch or an unreadable file leads to deletion and a fresh download
                // into the same path.
                File file = new File(apkPath);
                if (file.exists()) {
                    file.delete(); // 删除已存在的文件
                }

                // 重新开始下载
                downloading = true; // 标记正在下载
                // Any earlier task is cancelled so that only one task writes apkPath.
                if (downloadTask != null) {
                    downloadTask.cancel(true); // 取消之前的下载任务
                    downloadTask = null; // 重置下载任务
                }
                downloadTask = new DownloadTask();
                downloadTask.execute();
            }
        }
    }

    /**
     * Runs on every showing. When the config flag is true the dismiss button is hidden; otherwise
     * it dismisses. A JSONException is only logged, and the download button is still wired.
     */
    private void setupButtons() {
        binding.negativeButton.requestFocus();
        JSONObject json = settings.getConfig();
        try { // if is_yinjixie_charge == true, then hide the positiveButton
            if(json != null && json.has("is_yinjixie_charge") && json.getBoolean("is_yinjixie_charge"))
            {
                binding.positiveButton.setVisibility(View.GONE);
            }
            else
            {
                binding.positiveButton.setOnClickListener(this::onCancelClick);
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        binding.negativeButton.setOnClickListener(this::onDownloadClick); // Set click listener for negative button
    }

    private void installApk() {
        File apkFile = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Needed because the popup's context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        getContext().startActivity(intent);
    }

    /**
     * Reads the file in 8192-byte chunks and formats each digest byte as two lowercase hex digits,
     * giving 32 characters. The comparison is case-sensitive. A missing file or a read error
     * returns false, which triggers a re-download.
     */
    private boolean checkMd5(String filePath, String md5) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            String fileMd5 = sb.toString();
            return fileMd5.equals(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Strips one leading and one trailing double quote, e.g. "\"/d/app.apk\"" becomes /d/app.apk,
     * so apkPath becomes storage + "/apk/app.apk".
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl.replaceAll("^\"|\"$", ""); // Remove quotes from the URL
        this.apkPath = settings.getStoragePath() + "/apk/" + this.downloadUrl.substring(this.downloadUrl.lastIndexOf('/') + 1);
    }

    /**
     * Keeps the shared hide cancelled while the dialog is visible, then rewires the buttons.
     */
    @Override
    public void onShowing() {
        super.onShowing();
        SystemHelper.getInstance().cancelHide();
        setupButtons();
    }

    @Override
    public void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        // Every other method reaches the views through this binding, so they all rely on the view
        // already being created.
        this.binding = ActionDialogBinding.bind(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Counterpart of the cancelHide in onShowing.
        SystemHelper.getInstance().scheduleHide();
        if (downloadTask != null) {
            // cancel(true) interrupts the background thread, and AsyncTask then skips
            // onPostExecute for this task.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    /**
     * The background part reads downloadUrl and apkPath from the popup and ignores its params. The
     * UI callbacks run on the main thread.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        private OkHttpClient client = new OkHttpClient();

        @Override
        protected Boolean doInBackground(String... params) {
            Request request = new Request.Builder().url(downloadUrl).build();

            try (Response response = client.newCall(request).execute()) {
                // Non-2xx responses are thrown into the catch, so they reset the flags the same
                // way an I/O error does.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

                ResponseBody body = response.body();
                if (body == null) return false;

                long contentLength = body.contentLength();
                BufferedSink sink = Okio.buffer(Okio.sink(new File(apkPath)));
                byte[] buffer = new byte[8192];
                long totalBytesRead = 0;
                int bytesRead;
                while ((bytesRead = body.byteStream().read(buffer)) != -1) {
                    sink.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                    // Multiplies in long before dividing, e.g. 2,500,000 of 10,000,000 bytes gives
                    // 25.
                    publishProgress((int) (totalBytesRead * 100 / contentLength));
                }
                // Flushing before close makes sure the buffered bytes reach the file before
                // success is reported.
                sink.flush();
                sink.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // Reset here so that a failed download can be retried. onPostExecute resets them
                // again with a false result.
                downloading = false; // 下载失败，重置状态
                downloadStarted = false; // 允许重新下载
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, downloadStarted stays true, so the next click takes the install branch.
            // On failure, both flags clear, so the next click starts over.
            downloading = false; // 下载完成，重置状态
            if (result ) {
                binding.positiveButton.setVisibility(View.GONE);
                binding.titleText.setText("下载完成，立即安装？");
                binding.positiveButton.setText("稍后安装");
                binding.negativeButton.setText("立即安装");
            }
            else
            {
                downloading = false; // 下载失败，重置状态
                downloadStarted = false; // 允许重新下载
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the percentage from doInBackground.
            binding.titleText.setText("正在下载：" + values[0] + "%");
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before the background work. It hides the other button so
            // the dialog cannot be closed mid-download.
            downloading = true; // 标记正在下载
            binding.positiveButton.setVisibility(View.GONE);
            binding.negativeButton.setText("下载中");
        }
    }
}
