package com.pelmezo.ktvplayer.dialog;

import static com.pelmezo.ktvplayer.Popups.await;
import static com.pelmezo.ktvplayer.Popups.awaitView;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.karaoke.SystemHelper;

@RunWith(RobolectricTestRunner.class)
public class VoiceHelpPopupTest {

    @Test
    public void chosenCommandShowsItsHelp() {
        SystemHelper.instance = null;
        MainActivity activity = Start.launch().get();
        new VoiceHelpPopup(activity).showPopupWindow();
        TextView help = awaitView(R.id.show_text);
        assertTrue(help.getText().toString().startsWith("Hi, 我是您的语音助手"));

        ((TabLayout) awaitView(R.id.tab_layout)).getTabAt(1).select(); // 命令词
        RecyclerView commands = awaitView(R.id.verticalTabRecyclerView);
        await(() -> commands.getChildCount() > 2);
        assertTrue(help.getText().toString().startsWith("按歌手 + 歌名点歌"));

        commands.getChildAt(2).performClick(); // 音乐音量加
        assertTrue(help.getText().toString().startsWith("您可以通过这些命令来增加音量"));
    }
}
