package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.Popups;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** UpdatePopup: the update package that vod_update names is downloaded, its MD5 checked and its install started. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePopupTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The package of stubs/data/apk (AppUpdates stand-in): its name is the MD5 of its bytes. */
    private static final String APK = "d53629619badba3f8e68135c25a857ee.apk";

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        // vod_update's answer for a newer version: the quoted URL of the package
        SystemHelper.getInstance().showUpdatePopupOnUi(activity, "\"https://service.example/apk/" + APK + "\"");

        ((Button) awaitView(R.id.confirm_btn)).performClick(); // 立即下载
        TextView title = awaitView(R.id.dialog_text);
        Popups.await(() -> title.getText().toString().equals("下载完成，立即安装？"));
        File apk = new File(SystemHelper.getInstance().getStoragePath(), "apk/" + APK);
        assertTrue(apk.isFile());

        ((Button) awaitView(R.id.confirm_btn)).performClick(); // 立即安装: MD5 = file name
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.pelmezo.ktvplayer.provider/apk/" + APK, install.getData().toString());
        assertTrue(apk.isFile());
    }
}
