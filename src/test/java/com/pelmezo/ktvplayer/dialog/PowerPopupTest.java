package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.karaoke.SystemHelper;

@RunWith(RobolectricTestRunner.class)
public class PowerPopupTest {

    @Test
    public void shutdownAsksTheSystem() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        new PowerPopup(activity).showPopupWindow();

        ((View) awaitView(R.id.power_reset_btn)).performClick(); // 关机

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assertEquals(Collections.singletonList("shutdown"), shadowOf(power).getRebootReasons());
    }

    @Test
    public void powerIconOpensThePopupWhoseRebootAsksTheSystem() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        activity.findViewById(R.id.power_off).performClick();

        ((View) awaitView(R.id.power_off_btn)).performClick(); // 重启

        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        assertEquals(Collections.singletonList(null), shadowOf(power).getRebootReasons());
    }
}
