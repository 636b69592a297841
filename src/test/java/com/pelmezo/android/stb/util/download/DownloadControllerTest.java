package com.pelmezo.android.stb.util.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SongDownloader reuses, and BasePlayer stops, the running download of the same song, found by its params. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControllerTest {

    @Test
    public void runningDownloadIsFoundByItsSongParamsUntilItEnds() {
        DownloadBean bean = new DownloadBean("tone", "8001", "/tmp");
        bean.id = 101;
        DownloadController controller = new DownloadController(bean, params("8001", "1", "720"), null);

        assertSame(controller, DownloadController.getDownloadController(params("8001", "1", "720")));
        assertTrue(controller.isDownloading());
        assertNull(DownloadController.getDownloadController(params("8001", "1", "1080"))); // another stream

        DownloadController.clearById(bean.id);
        assertNull(DownloadController.getDownloadController(params("8001", "1", "720")));
        assertFalse(controller.isDownloading());
    }

    /** As parsed from a song's back info (SongDownloader, BasePlayer). */
    private static DownloadParams params(String musicno, String ish265, String resolution) {
        DownloadParams params = new DownloadParams();
        params.musicno = musicno;
        params.ish265 = ish265;
        params.resolution = resolution;
        return params;
    }
}
