package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.await;
import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.MediaItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** The voice "点歌" popup, driven as VoiceActionReceiver drives it (search, then "the n-th one"). */
@RunWith(RobolectricTestRunner.class)
public class VoiceSearchPopupTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void listsTheSongServicesMatchesAndOrdersTheChosenOne() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        VoiceSearchPopup popup = new VoiceSearchPopup(activity);
        popup.showPopupWindow();

        popup.search("周杰伦");

        RecyclerView list = awaitView(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("搜索结果：(1/1)", ((TextView) awaitView(R.id.page_text)).getText().toString());

        popup.selectSong(2);

        await(() -> {
            for (MediaItem item : VideoPlayerManager.getInstance().getPlaylist()) {
                if (item.getSongId() == 100120) return true; // 稻香
            }
            return false;
        });
    }
}
