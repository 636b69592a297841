package com.pelmezo.ktv;

import android.content.Context;

import com.pelmezo.android.stb.util.http.HttpManager;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK初始化成功后向服务端报告本机(whoami)及初始化状态。
 */
public class InitStatusUploader {
    private static final String TAG = "InitStatusUploader";
    private static final InitStatusUploader instance = new InitStatusUploader();
    private final JSONObject device = new JSONObject();

    public static InitStatusUploader getInstance() {
        return instance;
    }

    private void post(JSONObject body) {
        HttpManager.doPost(URLConstant.REPORT_KTV_WHO_AM_I, body.toString(), new HttpManager.IResponseCallListener() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.error(TAG, "upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                Logger.debug(TAG, "upload response: " + response.code());
            }
        });
    }

    public synchronized void upload(Context context, String src, String ktvId, String versionName, int versionCode, int playerType) {
        try {
            device.put("package", context.getPackageName())
                    .put("src", src)
                    .put("ktvId", ktvId)
                    .put("vn", versionName)
                    .put("vc", versionCode)
                    .put("type", playerType);
            post(device);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void uploadStatus(int status) {
        try {
            post(new JSONObject(device.toString()).put("status", status));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
