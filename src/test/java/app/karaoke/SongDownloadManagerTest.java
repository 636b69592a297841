package app.karaoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.MainApplication;
import com.pelmezo.ktvplayer.Start;
import com.pelmezo.ktvplayer.common.SongItem;
import com.pelmezo.ktvplayer.objectbox.ListModel;
import com.pelmezo.ktvplayer.objectbox.ListModelInfo;
import com.pelmezo.player.download.FileDownloader;

import io.objectbox.BoxStore;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** A song queued for download is looked up, downloaded and kept as a local song. */
@RunWith(RobolectricTestRunner.class)
public class SongDownloadManagerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void downloadedSongLandsInTheLocalList() throws Exception {
        MainActivity activity = Start.launch().get();
        SongDownloadManager.instance = null;   // it keeps the VideoPlayerManager of the app it was made in
        SongDownloadManager manager = SongDownloadManager.getInstance();
        SongItem song = new SongItem("广岛之恋", "莫文蔚/张洪量");
        song.setSongId(100103);
        manager.addSongAsync(song);
        // the song service gives its track; then SongDownloader asks the SDK's licence, which refuses
        for (int i = 0; i < 100 && song.getzTrack() != 1; i++) Thread.sleep(50);
        assertEquals(1, song.getzTrack());

        // behind the licence check: with a pass, SongDownloader gets the file's URL from the SDK and has its
        // FileDownloader fetch it (under a DownloadController) for the manager's listener
        DownloadBean bean = new DownloadBean(song.getSongName(), "100103",
                SystemHelper.getInstance().getHashPath(100103, true));
        bean.id = 100103;
        DownloadParams params = new DownloadParams();
        params.musicno = "100103";
        new DownloadController(bean, params, manager.downloadListener);
        new FileDownloader().startDownload("https://media.example/song/tone440.wav?token=t", bean,
                manager.downloadListener);
        for (int i = 0; i < 200 && song.getPath() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(song.getPath());
        assertTrue(new File(song.getPath()).isFile()); // the finished file, its download extension taken off

        BoxStore store = ((MainApplication) activity.getApplication()).getBoxStore();
        ListModel local = null;
        for (int i = 0; i < 100 && local == null; i++) {   // the path is set just before the song is kept
            Thread.sleep(50);
            local = store.boxFor(ListModel.class).query()
                    .equal(ListModelInfo.songIdProperty, 100103).build().findFirst();
        }
        assertNotNull(local);
        assertEquals(song.getPath(), local.path);
    }

    @Test
    public void aSongTheServiceLacksLeavesTheQueueToTheNext() throws Exception {
        Start.launch().get();
        SongDownloadManager.instance = null;
        SongDownloadManager manager = SongDownloadManager.getInstance();
        SongItem delisted = new SongItem("下架的歌", "某歌手");
        delisted.setSongId(999999);
        manager.addSongAsync(delisted);
        for (int i = 0; i < 100 && ReflectionHelpers.getField(manager, "currentSong") != delisted; i++) Thread.sleep(50);

        SongItem song = new SongItem("广岛之恋", "莫文蔚/张洪量");
        song.setSongId(100103);
        manager.addSongAsync(song);
        // the service has no 999999 (result null): it leaves the queue and the next song is looked up
        for (int i = 0; i < 100 && song.getzTrack() != 1; i++) Thread.sleep(50);
        assertEquals(1, song.getzTrack());
    }
}
