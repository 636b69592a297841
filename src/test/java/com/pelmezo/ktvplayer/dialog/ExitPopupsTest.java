package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** The exit prompts, opened as the main bar opens them (ExitVipPopup unless the status is VIP). */
@RunWith(RobolectricTestRunner.class)
public class ExitPopupsTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private MainActivity activity;

    @Before
    public void start() {
        SystemHelper.instance = null;
        activity = Start.launch().get();
    }

    @Test
    public void nonVipExitOffersTheVipPopup() {
        ExitVipPopup popup = new ExitVipPopup(activity);
        popup.showPopupWindow();

        ((Button) popup.getContentView().findViewById(R.id.vip_btn)).performClick();

        awaitView(R.id.packageRecyclerView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void vipExitFinishesTheApp() {
        ExitPopup popup = new ExitPopup(activity);
        popup.showPopupWindow();

        ((Button) popup.getContentView().findViewById(R.id.exit_btn)).performClick();

        assertTrue(activity.isFinishing());
    }
}
