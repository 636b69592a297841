package app.karaoke;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 共享的 OkHttp 客户端, 异步请求, 回调在 OkHttp 的工作线程
 */
public class HttpClient {
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void get(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }

    public void post(String url, String body, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body)).build();
        client.newCall(request).enqueue(callback);
    }

    public void postJson(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(callback);
    }
}
