package com.pelmezo.ktv.player.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LyricsHelperTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void fetchesRuleFileAndStoresItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("lyricRule", Context.MODE_PRIVATE);

        LyricsHelper.getInstance().loadLyricsNewRules(context);

        String stored = "";
        for (int i = 0; stored.isEmpty(); i++) {
            assertTrue("no rule file stored", i < 1000);
            Thread.sleep(10);
            stored = prefs.getString("noiseFile", "");
        }
        assertArrayEquals(Files.readAllBytes(Path.of(System.getProperty("standin.data"), "lyrics", "lyric_rule.txt")),
                Files.readAllBytes(Path.of(stored)));
    }
}
