package standin;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the remote-control host (mc.karaoke.example), a publish/subscribe relay: the phone
 * publishes to a channel (the box's licence code), the box (app.karaoke.WebSocketClient) subscribes to it
 * over a WebSocket and gets every message published after it joined.
 * <ul>
 * <li>GET /pub?id=&lt;channel&gt; (WebSocketClient.connect asks before it opens the socket): the channel's
 *     state {@code {"channel", "published_messages", "subscribers"}}.</li>
 * <li>POST /pub?id=&lt;channel&gt; with a message (the phone's {@code {"type", "params"}} JSON) as body: sends
 *     {@code {"id":<n>, "channel", "text":<the message, URL-encoded>}} to each WebSocket of the channel;
 *     answers the channel's state.</li>
 * <li>wss /ws/&lt;channel&gt;: the subscription; a close from the box is answered with a close.</li>
 * </ul>
 */
final class RemoteHost implements StandIn {

    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final Map<String, Integer> published = new ConcurrentHashMap<>();

    @Override
    public Set<String> hosts() {
        return Set.of("mc.karaoke.example");
    }

    @Override
    public MockResponse answer(RecordedRequest request) {
        String path = StandIn.path(request);
        if (path.startsWith("/ws/") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(subscriber(path.substring("/ws/".length())));
        }
        String channel = StandIn.param(request, "id");
        if (!path.equals("/pub") || channel.isEmpty()) return null;
        switch (request.getMethod()) {
            case "POST":
                int id = published.merge(channel, 1, Integer::sum);
                JsonObject message = new JsonObject();
                message.addProperty("id", id);
                message.addProperty("channel", channel);
                message.addProperty("text", URLEncoder.encode(StandIn.body(request), StandardCharsets.UTF_8));
                for (WebSocket socket : sockets(channel)) socket.send(GSON.toJson(message));
                break;
            case "GET":
                break;
            default:
                return null;
        }
        JsonObject state = new JsonObject();
        state.addProperty("channel", channel);
        state.addProperty("published_messages", published.getOrDefault(channel, 0));
        state.addProperty("subscribers", sockets(channel).size());
        return StandIn.json(state);
    }

    private Set<WebSocket> sockets(String channel) {
        return channels.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>());
    }

    private WebSocketListener subscriber(String channel) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets(channel).add(webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                sockets(channel).remove(webSocket);
                webSocket.close(code, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets(channel).remove(webSocket);
            }
        };
    }
}
