package com.pelmezo.android.stb.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SongDownloader posts its download report (JSON text) with doPost. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    @Test
    public void postsTextAndHandsTheAnswerToTheListener() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("ok"));
            CompletableFuture<String> answer = new CompletableFuture<>();

            HttpManager.doPost(server.url("/logs/vod_down").toString(), "{\"song_id\":8001}",
                    new HttpManager.IResponseCallListener() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            answer.completeExceptionally(e);
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            answer.complete(response.body().string());
                        }
                    });

            assertEquals("ok", answer.get(10, TimeUnit.SECONDS));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertTrue(request.getHeader("Content-Type").startsWith("text/plain"));
            assertEquals("{\"song_id\":8001}", request.getBody().readUtf8());
        }
    }
}
