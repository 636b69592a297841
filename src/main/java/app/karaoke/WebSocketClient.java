package app.karaoke;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketClient extends WebSocketListener {
    private WebSocket webSocket;
    private boolean connected = false;
    private int reconnectAttempts = 0;
    private boolean manualClose = true;

    SystemHelper networkMonitor;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;
    private long reconnectDelay = 1000;
    private boolean reconnecting = false;
    private Handler reconnectHandler = new Handler(Looper.getMainLooper());

    public WebSocketClient() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                workerHandler = new Handler(Looper.myLooper());
                Looper.loop();
            }
        }, "WebSocketThread").start();
        // 初始化網絡監視器
		networkMonitor = SystemHelper.getInstance();
    }

    // 單例模式
    public static WebSocketClient instance;

    public static synchronized WebSocketClient getInstance() {
        if (instance == null) {
            instance = new WebSocketClient();
        }
        return instance;
    }

    private void onConnectionLost() {
        Log.d("WebSocket", "Connection lost, network available: " + networkMonitor.isEnabled());

        // Update connection status
        connected = false;

        // Clean up resources
        if (webSocket != null) {
            try {
                webSocket.cancel();
            } catch (Exception e) {
                Log.e("WebSocket", "Error canceling websocket", e);
            }
            webSocket = null;
        }

        // Schedule reconnection if appropriate
        if (!manualClose && networkMonitor.isEnabled()) {
            scheduleReconnect();
        }
    }

    // 清除重連標記後重新連接
    private void retryConnect() {
        reconnecting = false;
        connect();
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "WebSocket closed: " + code + " " + reason);
        connected = false;
    }


    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d("WebSocket", "WebSocket closing: " + code + " " + reason);
        connected = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e("WebSocket", "WebSocket failure: " + response);
        onConnectionLost();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.d("WebSocket", "Received message: " + text);
        if (listener != null) {
            listener.onMessage(text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, okio.ByteString bytes) {
        Log.d("WebSocket", "Received bytes: " + bytes.size());
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d("WebSocket", "WebSocket connection opened");
        connected = true;
        reconnecting = false;
        reconnectAttempts = 0;
        reconnectDelay = 1000;
    }



    // 連接WebSocket
    public void connect() {
        HttpClient.getInstance().get("https://mc.karaoke.example/pub?id=" + networkMonitor.getExtraInfo(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("WebSocket", "delete");
                if (webSocket != null) {
                    disconnect();
                    webSocket = null;
                }

                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .pingInterval(10, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();

                Request request = new Request.Builder()
                        .url("wss://mc.karaoke.example/ws/" + networkMonitor.getExtraInfo())
                        .build();

                webSocket = client.newWebSocket(request, WebSocketClient.this);
                manualClose = false;
            }

        });
    }

    // 斷開連接
    public void disconnect() {
        manualClose = true;

        if (webSocket != null) {
            webSocket.close(1000, "Normal closure");
        }
    }

    // 檢查是否需要重連
    public void scheduleReconnect() {
        if (!networkMonitor.isEnabled() || manualClose) {
            disconnect();
            return;
        }


        if (reconnecting) {
            return;
        }

        if (reconnectAttempts >= 10) {
            Log.e("WebSocket", "Max reconnection attempts reached");
            disconnect();
            return;
        }


        reconnecting = true;
        reconnectAttempts++;
        // 指數退避策略
        reconnectDelay = Math.min(reconnectDelay * 2, 60000);
        Log.d("WebSocket", "Attempting to reconnect... Attempt: " + reconnectAttempts + " Delay: " + reconnectDelay + "ms");

        // 延遲重連
        reconnectHandler.postDelayed(() -> retryConnect(), reconnectDelay);
    }

    // 消息監聽器
    public interface MessageListener {
        void onMessage(String message);
    }

    private MessageListener listener;

    // 設置監聽器
    public void setListener(MessageListener listener) {
        if (this.listener != null) {
            clearListener();
        }
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }
}
