package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** The settings panel, opened as the main bar's settings button opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingPopupTest {

    @Rule
    public final StandIns standIns = new StandIns();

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

    @Test
    public void updateCheckWhenUpToDateSaysSo() {
        ((Button) awaitView(R.id.check_update)).performClick();

        Popups.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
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
