package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Screen.current;
import static com.pelmezo.ktvplayer.Screen.idle;
import static com.pelmezo.ktvplayer.Screen.launch;
import static com.pelmezo.ktvplayer.Screen.pressFavourite;
import static com.pelmezo.ktvplayer.Screen.row;
import static com.pelmezo.ktvplayer.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.objectbox.ListModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.karaoke.SystemHelper;
import io.objectbox.BoxStore;
import standin.StandIns;

/**
 * Favourites, play history and local songs: the lists over the ObjectBox store. Its native library loads
 * on x86-64 only (README), so each test begins with the assumption that the store opened. The favourites
 * and history buttons are for members (SystemHelper status 2, which only the licence server grants, and
 * it always refuses here): those tests begin behind that check, with the status the licence flow sets.
 * The song list opens from the launch intent's extras, as FirstFragment reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class StoredListsTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private MainActivity activity;
    private final int status = SystemHelper.getInstance().getStatus();

    @After
    public void restoreStatus() {
        SystemHelper.getInstance().setStatus(status);   // the helper outlives the test
    }

    private static BoxStore store() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getBoxStore();
    }

    private void openList(String type, String name) {
        activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("type", type).putExtra("name", name));
    }

    @Test
    public void favouriteAddedFromASongRowIsListedAndRemovedAgain() {
        openList("song", "歌名点歌");
        SystemHelper.getInstance().setStatus(2);
        waitUntil(() -> !rows().isEmpty());
        assertEquals("偏爱", rows().get(0));
        pressFavourite(row(activity, 0));

        activity.findViewById(R.id.favorite_btn).performClick();
        waitUntil(() -> rows().equals(List.of("偏爱")));

        pressFavourite(row(activity, 0));
        waitUntil(() -> emptyStateShown());   // the list, hidden, keeps its last rows
    }

    @Test
    public void playedSongIsFirstInTheHistory() {
        openList("song", "歌名点歌");
        SystemHelper.getInstance().setStatus(2);
        waitUntil(() -> rows().size() > 2);
        for (int i = 0; i < 3; i++) {   // 偏爱, 选择, 广岛之恋, each after the last was ordered
            int ordered = VideoPlayerManager.getInstance().getPlaylist().size();
            row(activity, i).performClick();
            waitUntil(() -> VideoPlayerManager.getInstance().getPlaylist().size() == ordered + 1);
            idle(1000);
        }

        activity.findViewById(R.id.history_btn).performClick();
        waitUntil(() -> rows().size() >= 2 && rows().subList(0, 2).equals(List.of("广岛之恋", "选择")));
    }

    @Test
    public void downloadedSongIsListedAsLocalAndAnEjectMarksIt() {
        ListModel song = new ListModel("成都", "赵雷", 100106, "/storage/usb0/songs/100106.mp4", "CD", 1, 1);
        store().boxFor(ListModel.class).put(song);   // as VideoPlayer.addLocalSong keeps a download on a USB disk

        openList("local", "本地歌曲");
        waitUntil(() -> rows().equals(List.of("成都")));
        row(activity, 0).performClick();   // it plays
        waitUntil(() -> VideoPlayerManager.getInstance().getCurrentItem() != null);

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/usb0")));
        waitUntil(() -> emptyStateShown());
        assertEquals(0, store().boxFor(ListModel.class).get(song.id).local);
    }

    @Test
    public void ejectWithNothingOrderedLeavesTheAppRunning() {
        openList("local", "本地歌曲");
        waitUntil(() -> emptyStateShown());
        assertTrue(VideoPlayerManager.getInstance().getPlaylist().isEmpty());

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/usb0")));
        idle(1000);
        assertFalse(activity.isFinishing());
        assertTrue(emptyStateShown());
    }

    private boolean emptyStateShown() {
        return current(activity).getView().findViewById(R.id.emptyStateView).getVisibility() == View.VISIBLE;
    }

    private List<String> rows() {
        return Screen.rows(activity);
    }
}
