/*
 * Talks to the karaoke licensing service and keeps the device's license code in a local file. Each
 * network method builds a query string, passes it to HttpClient's get with an okhttp Callback, and
 * reports through LicenseCallback: onSuccess with the raw body, parsed JSON or a LicenseStatus,
 * and onFailure2 with a message. onError is used only by verifyLicense, for one specific errcode.
 * The callback methods are called straight from the okhttp callbacks, with no thread switch here.
 * fetchLicenseCode does not store the code it gets; saveLicense writes the file that
 * readLicenseFile reads, and checkUpdate sends that stored code.
 */
package com.pelmezo.ktvplayer;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.karaoke.HttpClient;
import app.karaoke.SystemHelper;

public class LicenseRepository {

    /**
     * Fixed at construction and shared by readLicenseFile and saveLicense, so a code saved by one
     * instance is read by any instance built for the same storage path.
     */
    private final File licenseFile;
    private final int appId = 100001;
    private final Context context;

    /**
     * Below Android Q the license lives under external storage in protect_s/<package name>, e.g.
     * protect_s/com.pelmezo.ktvplayer/license/LICENSE_CODE; from Q on it goes under the storage
     * path SystemHelper reports. Only the path is computed here; no directory or file is created
     * until saveLicense.
     */
    public LicenseRepository(Context context) {
        this.context = context;
        String path = SystemHelper.getInstance().getStoragePath();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/protect_s/" + context.getApplicationInfo().packageName;
        }
        Log.d("LicenseRepository", path);
        this.licenseFile = new File(path, "license/LICENSE_CODE");
    }

    /**
     * Reads the stored license synchronously on the calling thread before sending. If the file is
     * missing, readLicenseFile returns null and string concatenation puts the text "null" into the
     * license parameter. The body goes to onSuccess unparsed, and the HTTP status is not checked.
     */
    public void checkUpdate(String serialNumber, LicenseCallback<String> callback) {
        // URL参数拼接
        String deviceInfo = "platform=4.4&" +
                "token=" + serialNumber +
                "&vn=1.2.23&" +
                "license=" + readLicenseFile() +
                "&company=" + "examplecorp" +
                "&app_name=pad1";
        String url = "https://service.example/karaoke_sdk/vod_update?" + deviceInfo;
        // 发起网络请求，传递callback
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors arrive here; the IOException message may be null and is passed
                // on as it is.
                callback.onFailure2(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                callback.onSuccess(responseData);
            }
        });

    }

    /**
     * Sends the same query fields as checkUpdate minus the license. A body that is not a JSON
     * object is reported through onFailure2 with the parse error message instead of onSuccess.
     */
    public void fetchConfig(String serialNumber, LicenseCallback<JSONObject> callback) {
        // URL参数拼接
        String deviceInfo = "platform=4.4&" +
                "token=" + serialNumber +
                "&company=" + "examplecorp" +
                "&app_name=pad1" +
                "&vn=1.2.23";
        String url = "https://service.example/karaoke_sdk/vod_conf?" + deviceInfo;
        // 发起网络请求，传递callback
        Log.d("getConfig", url.substring(0, url.indexOf('?')));
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure2(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    callback.onSuccess(jsonObject);
                } catch (JSONException e) {
                    callback.onFailure2(e.getMessage());
                }
            }
        });
    }

    /**
     * 联网获取授权码
     * 回调方式处理异步结果
     */
    public void fetchLicenseCode(LicenseCallback<String> callback) {
        // URL参数拼接
        String url = "https://service.example/karaoke_v3/lic?company=" + "examplecorp" + "&app_name=" + "pad1";
        // Sends no device data, only company and app name. The code comes from the "lic" key; a
        // missing key or a non-JSON body throws JSONException and ends in onFailure2. Nothing is
        // persisted here, so callers must pass the code to saveLicense themselves.
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure2(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                // 解析JSON响应，提取授权码
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String licenseCode = jsonObject.getString("lic");
                    callback.onSuccess(licenseCode);
                } catch (JSONException e) {
                    callback.onFailure2(e.getMessage());
                }
            }
        });
    }

    /**
     * 从文件中读取授权码（同步）
     */
    public String readLicenseFile() {
        // Returns null both when the file is absent and when reading fails, so callers cannot tell
        // the two cases apart. The buffer is sized from the file length and the bytes are decoded
        // as UTF-8.
        if (!licenseFile.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(licenseFile)) {
            byte[] buffer = new byte[(int) licenseFile.length()];
            fis.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取设备序列号
     */
    public String readDeviceSerial() {
        // Starts from Build.SERIAL. On Android O and later it tries Build.getSerial(); if that
        // call lacks its permission, the SecurityException is swallowed and the Build.SERIAL value
        // is returned.
        String serial = Build.SERIAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException e) {
                // 捕获权限不足异常
                e.printStackTrace();
            }
        }
        return serial;
    }

    /**
     * 验证设备授权是否有效
     * 回调方式处理异步结果
     */
    public void verifyLicense(String licenseCode, boolean hasLicense, LicenseCallback<LicenseStatus> callback) {
        // Built but never used
        String urlQ = hasLicense
                ? "vod_token_by_macid?license=" + licenseCode
                : "vod_status?token=" + SystemHelper.getInstance().getToken();
        String deviceInfo = "https://service.example/karaoke_sdk/" + urlQ +
                "&macid=" + SystemHelper.getInstance().getMacAddress() +
                "&company=" + "examplecorp" +
                "&app_name=" + "pad1";
        // Read only for the debug log below; the request itself does not carry the serial.
        String deviceSerial = this.readDeviceSerial();
        Log.d("verifyLicense", deviceSerial);
        // hasLicense picks the endpoint. true sends the given licenseCode to vod_token; false
        // sends SystemHelper's stored token to vod_status and ignores licenseCode. Both append the
        // MAC address from SystemHelper plus company and app_name.
        String url = "https://service.example/karaoke_sdk/" +
                (hasLicense ? "vod_token?license=" + licenseCode
                        : "vod_status?token=" + SystemHelper.getInstance().getToken()) +
                "&macid=" + SystemHelper.getInstance().getMacAddress() +
                "&company=" + "examplecorp" +
                "&app_name=" + "pad1";
        Log.d("verifyLicense", url.substring(0, url.indexOf('?')));
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("verifyLicense", "onFailure:" + e.getMessage());
                callback.onFailure2(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.d("responseData", responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // Any "code" key counts as failure whatever its value, and it is checked
                    // before errcode.
                    if (jsonObject.has("code")) {
                        callback.onFailure2("Verification failed");
                        return;
                    }
                    // errcode defaults to 0 when absent, so only an explicit 100001 reaches
                    // onError; other errcode values fall through to status parsing.
                    int errcode = 0;
                    if (jsonObject.has("errcode")) {
                        errcode = jsonObject.getInt("errcode");
                    }
                    if (errcode == 100001) {
                        callback.onError(errcode, jsonObject.getString("errmsg"));
                        return;
                    }
                    // token, hot_update and expire_time are optional and keep the defaults null,
                    // false and null when absent. status is required: if it is missing,
                    // JSONException leads to onFailure2. Example: {"status":1,"token":"t"} gives
                    // status 1, token "t", hotUpdate false and expireTime null.
                    LicenseStatus status = new LicenseStatus();
                    if (jsonObject.has("token")) {
                        status.setToken(jsonObject.getString("token"));
                    }
                    if (jsonObject.has("hot_update")) {
                        status.setHotUpdate(jsonObject.getBoolean("hot_update"));
                    }
                    if (jsonObject.has("expire_time")) {
                        status.setExpireTime(jsonObject.getString("expire_time"));
                    }
                    status.setStatus(jsonObject.getInt("status"));

                    callback.onSuccess(status);
                } catch (JSONException e) {
                    callback.onFailure2(e.getMessage());
                }
            }
        });
    }

    /**
     * LicenseStatus实体类
     */
    public static class LicenseStatus {
        /**
         * Plain holder filled only by verifyLicense's response parsing; any field not set keeps
         * its Java default.
         */
        private String token;
        private boolean hotUpdate;
        private String expireTime;
        private int status;

        public int getStatus() {
            return status;
        }

        public String getExpireTime() {
            return expireTime;
        }

        public String getToken() {
            return token;
        }

        public boolean isHotUpdate() {
            return hotUpdate;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setExpireTime(String expireTime) {
            this.expireTime = expireTime;
        }

        public void setHotUpdate(boolean hotUpdate) {
            this.hotUpdate = hotUpdate;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * 持久化授权码到本地文件
     */
    public void saveLicense(String licenseCode) {
        // Creates the license directory on first save. If the directory is missing and mkdirs
        // fails, the method returns without writing and without reporting anything.
        File dir = licenseFile.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }

        // FileOutputStream truncates the file, so each save fully replaces the previous code;
        // write errors are only printed.
        try (FileOutputStream fos = new FileOutputStream(licenseFile)) {
            fos.write(licenseCode.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调接口
     */
    public interface LicenseCallback<T> {
        /**
         * Receives the raw body, the parsed config or a LicenseStatus, depending on which method
         * was called.
         */
        void onSuccess(T result);

        /**
         * Carries transport errors, JSON parse errors and verifyLicense's "Verification failed";
         * the message may be null.
         */
        void onFailure2(String error);

        /**
         * Called only by verifyLicense, with errcode 100001 and the response's errmsg.
         */
        void onError(int code, String message);
    }
}
