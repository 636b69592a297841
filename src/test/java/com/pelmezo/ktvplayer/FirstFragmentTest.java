package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Screen.current;
import static com.pelmezo.ktvplayer.Screen.launch;
import static com.pelmezo.ktvplayer.Screen.waitForSongs;
import static com.pelmezo.ktvplayer.Screen.waitUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandIns;

/** The launch intent's extras, which FirstFragment turns into the list to open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class FirstFragmentTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void launchExtrasOpenTheMatchingList() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)
                .putExtra("type", "song").putExtra("categoryId", "10").putExtra("name", "对唱榜"));

        waitUntil(() -> current(activity) instanceof SecondFragment);
        assertTrue(Screen.text(activity, R.id.title_text).contains("对唱榜"));
        waitForSongs(activity, 4);   // the catalogue's songs of tag 10
    }
}
