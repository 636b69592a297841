package com.pelmezo.ktvplayer.Video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelmezo.ktv.player.httpd.HttpResponse;
import com.pelmezo.ktv.player.httpd.HttpServer;
import com.pelmezo.ktv.player.service.DaemonService;
import com.pelmezo.ktv.player.service.VodPlayerManager;
import com.pelmezo.ktv.player.vod.ResponseCodeMsg;
import com.pelmezo.ktvplayer.Start;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** The local HTTP API on 127.0.0.1:8192 reaches the queue through the VOD service's callback. */
@RunWith(RobolectricTestRunner.class)
public class LocalApiTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @After
    public void stopServer() {
        HttpServer.getInstance().stop();
    }

    @Test
    public void addsASongAndListsTheQueue() throws Exception {
        Start.launch();
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        player.getPlaylist().clear(); // what an earlier test queued
        // behind the licence check: FactoryMediaPlayer starts the VOD service with the app's callback
        VodPlayerManager.getInstance().start(RuntimeEnvironment.getApplication(), player.vodCallback);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DaemonService.class, started).create().startCommand(0, 1);

        JsonObject added = get("/player/add?musicno=100103&musicname=%E5%B9%BF%E5%B2%9B%E4%B9%8B%E6%81%8B"
                + "&singername=%E8%8E%AB%E6%96%87%E8%94%9A");
        assertEquals(HttpResponse.OK.code, added.get("code").getAsInt());
        assertEquals(ResponseCodeMsg.RESPONSE_CODE_SUCCESS, added.getAsJsonObject("data").get("responseCode").getAsInt());

        JsonArray queue = new JsonArray();
        for (int i = 0; i < 100 && queue.isEmpty(); i++) {
            Thread.sleep(50); // the song service confirms the song before it is queued
            shadowOf(Looper.getMainLooper()).idle();
            JsonElement songs = get("/player/list").getAsJsonObject("data").get("mediaSongInfo");
            queue = songs.isJsonArray() ? songs.getAsJsonArray() : new JsonArray();
        }
        assertEquals(1, queue.size());
        assertEquals("100103", queue.get(0).getAsJsonObject().get("musicno").getAsString());
        assertEquals("广岛之恋", queue.get(0).getAsJsonObject().get("musicname").getAsString());
    }

    private static JsonObject get(String path) throws Exception {
        Request request = new Request.Builder().url("http://127.0.0.1:8192" + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
