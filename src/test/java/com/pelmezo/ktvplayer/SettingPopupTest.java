package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** The settings panel, opened as the main bar's settings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingPopupTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The package of stubs/data/apk that vod_update names for a newer version. */
    private static final String APK = "d53629619badba3f8e68135c25a857ee.apk";

    private MainActivity activity;

    @Before
    public void openSettings() {
        SystemHelper.instance = null;
        activity = Start.launch().get();
        new SettingPopup(activity).showPopupWindow();
    }

    @Test
    public void qrSwitchReachesThePlayerOption() {
        CheckBox hideQr = awaitView(R.id.qr_set_checkbox);
        assertFalse(VideoPlayerManager.getInstance().queryCacheBoolean("hideQrcode"));

        hideQr.performClick();

        assertTrue(VideoPlayerManager.getInstance().queryCacheBoolean("hideQrcode"));
    }

    /**
     * The app sends vn=1.2.23, the stand-in knows 1.2.24: UpdatePopup downloads the package it names (AppUpdates;
     * the file name is the MD5 of its bytes), checks its MD5 and starts its install.
     */
    @Test
    public void updateCheckWithNewerVersionDownloadsCheckedPackageAndInstalls() {
        ((Button) awaitView(R.id.check_update)).performClick();

        ((Button) awaitView(R.id.confirm_btn)).performClick(); // UpdatePopup: 立即下载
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

    @Test
    public void dnsChosenInItsPopupIsShown() {
        ((Button) awaitView(R.id.set_dns)).performClick();
        ((RadioButton) awaitView(R.id.radio_baidu)).performClick();
        ((Button) awaitView(R.id.confirm_btn)).performClick();

        new SettingPopup(activity).showPopupWindow();
        TextView dns = awaitView(R.id.dns_text);
        assertEquals("曲目DNS：180.76.76.76", dns.getText().toString());
    }
}
