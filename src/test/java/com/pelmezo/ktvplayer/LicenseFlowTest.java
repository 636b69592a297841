package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.karaoke.SystemHelper;
import standin.StandIns;

/** The start's licence check (LicenseFlow, LicenseViewModel, LicenseRepository) against the licence stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseFlowTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Before
    public void freshState() {
        SystemHelper.instance = null; // the app's singleton outlives an activity (and a test)
    }

    /** The licence file LicenseRepository reads: {@code <storage path>/license/LICENSE_CODE}. */
    private static File licenceFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "license/LICENSE_CODE");
    }

    private static void storeKey(String key) throws IOException {
        licenceFile().getParentFile().mkdirs();
        Files.write(licenceFile().toPath(), key.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startWithoutAKeyOpensTheKeyEntry() {
        Start.launch();

        EditText key = awaitView(R.id.license_textview);
        assertEquals("", key.getText().toString());
        assertEquals(-99, SystemHelper.getInstance().getStatus());
    }

    @Test
    public void storedKeyIsRefusedWithTheServersMessage() throws IOException {
        storeKey("KTV8A2Q");
        Start.launch();

        TextView message = awaitView(R.id.dialog_text);
        assertEquals("授权验证失败", message.getText().toString());
        assertEquals(-99, SystemHelper.getInstance().getStatus());
        assertEquals("KTV8A2Q", SystemHelper.getInstance().getExtraInfo());
    }

    @Test
    public void refusalsExitFinishesTheApp() throws IOException {
        storeKey("KTV8A2Q");
        MainActivity activity = Start.launch().get();

        ((Button) awaitView(R.id.cancel_btn)).performClick(); // UnActivePopup: 退出

        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusalsRetryOpensTheKeyEntryWithTheKey() throws IOException {
        storeKey("KTV8A2Q");
        MainActivity activity = Start.launch().get();
        awaitView(R.id.dialog_text);
        assertNull(Popups.find(R.id.license_textview));

        ((Button) awaitView(R.id.confirm_button)).performClick(); // UnActivePopup: 重新激活

        EditText key = awaitView(R.id.license_textview);
        assertEquals("KTV8A2Q", key.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void keyTypedOnTheKeyboardAndSubmittedIsRefused() {
        Start.launch();
        EditText key = awaitView(R.id.license_textview);
        GridView keyboard = awaitView(R.id.letter_view);

        for (int position : new int[] {10, 19, 27}) { // K, T, 2
            keyboard.getAdapter().getView(position, null, keyboard).findViewById(R.id.itemText).performClick();
        }
        ((Button) awaitView(R.id.done_btn)).performClick(); // backspace
        keyboard.getAdapter().getView(35, null, keyboard).findViewById(R.id.itemText).performClick(); // 0
        assertEquals("KT0", key.getText().toString());

        ((Button) awaitView(R.id.switch_letter)).performClick();
        Popups.await(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(licenceFile().exists());
        assertTrue(Popups.find(R.id.license_textview) != null);
    }
}
