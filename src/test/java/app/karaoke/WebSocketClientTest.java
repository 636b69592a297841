package app.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The phone remote: messages the remote host relays to the licence's channel reach the player. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {

    private static final String CHANNEL = "LIC0002";

    @Rule
    public final StandIns standIns = new StandIns();

    private VideoPlayerManager player;

    @Before
    public void openChannel() throws Exception {
        Start.launch();
        // behind the licence check: LicenseFlow knows the licence code and has the player open the channel
        SystemHelper.getInstance().setExtraInfo(CHANNEL);
        player = VideoPlayerManager.getInstance();
        player.getPlaylist().clear(); // what an earlier test queued
        player.initWebSocket();
        await(() -> subscribers() == 1);
    }

    @Test
    public void orderQueuesTheSongAndNextSkipsIt() throws Exception {
        publish(order(100101, "偏爱", "张芸京"));
        publish(order(100103, "广岛之恋", "莫文蔚/张洪量"));
        await(() -> queue().size() == 2);
        assertEquals(List.of(100101, 100103), queue());

        publish("{\"type\":\"next\"}");
        await(() -> queue().size() == 1);
        assertEquals(List.of(100103), queue());
        assertEquals(100103, player.getCurrentItem().getSongId());
    }

    @Test
    public void deleteByIndexLeavesThePlayingSong() throws Exception {
        publish(order(100101, "偏爱", "张芸京"));
        publish(order(100103, "广岛之恋", "莫文蔚/张洪量"));
        await(() -> queue().size() == 2);

        publish("{\"type\":\"delByIndex\",\"params\":0}"); // the song playing: refused, as the list has no delete there
        publish("{\"type\":\"delByIndex\",\"params\":1}");
        await(() -> queue().size() == 1);
        assertEquals(List.of(100101), queue());
    }

    @Test
    public void droppedConnectionReconnects() throws Exception {
        standIns.close(); // the host goes away: the connection drops
        try (StandIns back = StandIns.start()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the first back-off
            await(() -> subscribers() == 1);
            publish(order(100102, "选择", "林子祥/叶倩文"));
            await(() -> queue().contains(100102));
        }
    }

    private static String order(int songId, String songName, String singerName) {
        String item = "{\"item\":{\"songId\":" + songId + ",\"songName\":\"" + songName + "\",\"singerName\":\""
                + singerName + "\"}}";
        return "{\"type\":\"order\",\"params\":" + JsonParser.parseString("\"" + item.replace("\"", "\\\"") + "\"") + "}";
    }

    private List<Integer> queue() {
        List<Integer> ids = new ArrayList<>();
        for (MediaItem item : new ArrayList<>(player.getPlaylist())) ids.add(item.getSongId());
        return ids;
    }

    private static int subscribers() throws Exception {
        return JsonParser.parseString(call(new Request.Builder().url(pub()).build()))
                .getAsJsonObject().get("subscribers").getAsInt();
    }

    /** What the phone does: publish a message to the box's channel. */
    private static void publish(String message) throws Exception {
        call(new Request.Builder().url(pub()).post(RequestBody.create(message, MediaType.parse("application/json"))).build());
    }

    private static String pub() {
        return "https://mc.karaoke.example/pub?id=" + CHANNEL;
    }

    private static String call(Request request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }
}
