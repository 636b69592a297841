package com.pelmezo.ktv.player.httpd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmezo.ktv.player.service.DaemonService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local HTTP API on port 8192, as the VOD service (DaemonService) starts it. */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @After
    public void stopServer() {
        HttpServer.getInstance().stop();
    }

    @Test
    public void unknownPathsAnswerUnsupported() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaemonService.class);
        intent.putExtra("macAddress", "00:11:22:33:44:55");
        Robolectric.buildService(DaemonService.class, intent).create().startCommand(0, 1);

        for (String path : new String[] {"/nothing/here", "/player/nothing", "/settings"}) {
            JsonObject answer = get(path);
            assertEquals(path, HttpResponse.ERR_UNSUPPORTED.code, answer.get("code").getAsInt());
            assertEquals(HttpResponse.ERR_UNSUPPORTED.msg, answer.get("msg").getAsString());
        }
    }

    static JsonObject get(String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:8192" + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
