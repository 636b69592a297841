package app.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.dialog.VoiceSearchPopup;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.StandIns;

/** Voice-assistant actions, broadcast to the receiver MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActionReceiverTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void pauseStopsPlaybackAndOrderSongSearchesTheQuery() throws Exception {
        MainActivity activity = Start.launch().get();
        VideoPlayerManager player = VideoPlayerManager.getInstance();
        player.setPlayingState(true); // a song is playing

        voiceAction(activity, "pause");
        for (int i = 0; i < 50 && player.getPlayingState().getValue(); i++) {
            Thread.sleep(20); // the player's own thread takes the message
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(player.getPlayingState().getValue());

        voiceAction(activity, "order_song&m0=%E5%B9%BF%E5%B2%9B&m1=%E4%B9%8B%E6%81%8B"); // 广岛 + 之恋
        VoiceSearchPopup popup = voiceSearchPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50); // the song service answers the search
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getItemCount()); // 广岛之恋, the one song the query names
        TextView page = popup.getContentView().findViewById(R.id.page_text);
        assertEquals("搜索结果：(1/1)", page.getText().toString());
    }

    private static void voiceAction(MainActivity activity, String action) {
        activity.sendBroadcast(new Intent("com.pelmezo.ktvplayer.VOICE_ACTION")
                .putExtra("uri", "leishikge://voice?action=" + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The voice search the registered receiver opened. */
    private static VoiceSearchPopup voiceSearchPopup() throws Exception {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            BroadcastReceiver receiver = registered.getBroadcastReceiver();
            if (receiver instanceof VoiceActionReceiver) {
                Field popup = VoiceActionReceiver.class.getDeclaredField("voiceSearchPopup");
                popup.setAccessible(true);
                return (VoiceSearchPopup) popup.get(receiver);
            }
        }
        return null;
    }
}
