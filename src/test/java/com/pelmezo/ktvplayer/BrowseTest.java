package com.pelmezo.ktvplayer;

import static com.pelmezo.ktvplayer.Screen.current;
import static com.pelmezo.ktvplayer.Screen.field;
import static com.pelmezo.ktvplayer.Screen.idle;
import static com.pelmezo.ktvplayer.Screen.key;
import static com.pelmezo.ktvplayer.Screen.pressFavourite;
import static com.pelmezo.ktvplayer.Screen.quiet;
import static com.pelmezo.ktvplayer.Screen.row;
import static com.pelmezo.ktvplayer.Screen.settle;
import static com.pelmezo.ktvplayer.Screen.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.HandInputDrawingPad;
import com.pelmezo.ktvplayer.common.LetterNumberKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.karaoke.SystemHelper;
import keyboard.KeyboardPopup;
import razerdp.basepopup.BasePopupWindow;
import standin.StandIns;

/**
 * The home screen, the main bar and the song service's lists (SecondFragment with SongListController,
 * SingerPanel, CategoryListController), as the app starts them, on a TV-sized screen. The home tiles wait
 * for the player SDK (VideoPlayerManager.isReady), whose licence check always refuses here: the tile
 * tests begin behind it, with the SDK marked initialised as its init callback would mark it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class BrowseTest {

    @Rule
    public final StandIns standIns = new StandIns();

    private MainActivity activity;

    @Before
    public void start() {
        activity = Start.launch().get();
    }

    @After
    public void unmarkPlayerSdk() {
        setPlayerSdkReady(false);   // VideoPlayerManager outlives the test
    }

    @Test
    public void startShowsTheHomeGrids() {
        assertTrue(current(activity) instanceof FirstFragment);
        assertEquals(List.of("偏爱(HD)", "选择(HD)", "广岛之恋(HD)"), gridSongs(R.id.card_recycleview1));
        assertEquals(List.of("最后的人(HD)", "孤勇者(HD)", "成都-歌手(HD)"), gridSongs(R.id.card_recycleview2));
    }

    @Test
    public void tileOpensItsSongListWithItsTitle() {
        openTile(R.id.free_btn);

        assertTrue(title().contains("免费专区"));
        waitForSongs(7);   // the catalogue's free songs
        assertEquals("偏爱", rows().get(0));
    }

    @Test
    public void initialsOnTheLetterKeyboardListTheMatchingSongsAndPagesTurn() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());
        assertEquals("5", text(R.id.page_total));   // 25 songs, 5 a page
        idle(600);   // the scroll listener numbers the page that the list shows
        assertEquals("1", text(R.id.page_text));
        assertEquals(List.of("偏爱", "选择", "广岛之恋", "最后的人", "孤勇者"), rows());

        activity.findViewById(R.id.next_btn).performClick();
        idle(600);
        assertEquals("2", text(R.id.page_text));
        assertEquals("成都", rows().get(0));   // the sixth song at the top
        waitUntil(() -> songs().getItemCount() == 20);   // the service's second page came
        quiet();

        typeOnKeyboard(6);   // G
        typeOnKeyboard(7);   // H
        assertEquals("GH", search().getText().toString());
        waitUntil(() -> rows().equals(List.of("光辉岁月")));
    }

    @Test
    public void strokesOnTheHandwritingPadGiveCandidatesThatSearch() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());
        quiet();   // the next pages that the list's scroll listener asks for come in first
        activity.findViewById(R.id.button_write).performClick();
        idle(100);
        HandInputDrawingPad pad = activity.findViewById(R.id.draw_pad);
        assertEquals(View.VISIBLE, pad.getVisibility());

        int w = pad.getWidth(), h = pad.getHeight();
        stroke(pad, w / 5f, h / 2f, w * 4 / 5f, h / 2f);   // 一
        stroke(pad, w / 2f, h / 5f, w / 2f, h * 4 / 5f);   // 丨
        idle(600);

        GridLayout candidates = activity.findViewById(R.id.write_result);
        waitUntil(() -> candidates.getChildCount() > 0);
        assertEquals("十", ((TextView) candidates.getChildAt(0)).getText().toString());
        assertEquals("十", search().getText().toString());
        waitUntil(() -> rows().equals(List.of("十年")));
    }

    @Test
    public void popupKeyboardFeedsTheSameSearch() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());
        quiet();   // the next pages that the list's scroll listener asks for come in first
        activity.findViewById(R.id.button_write_popup).performClick();
        KeyboardPopup keyboard = field(current(activity), "keyboard");
        assertTrue(keyboard.isShowing());

        ViewGroup keys = (ViewGroup) ((PopupWindow) field(keyboard, "window")).getContentView();
        keys.getChildAt(1).performClick();   // ABC2: A
        keys.getChildAt(1).performClick();   // again at once: B in its place
        assertEquals("B", search().getText().toString());
        waitUntil(() -> rows().equals(List.of("冰雨", "海阔天空", "光辉岁月")));   // initials B, or the singer Beyond
    }

    @Test
    public void singerCategoryListsItsSingersAndASingerShowsHisSongs() {
        openTile(R.id.singer_btn);
        RecyclerView singers = activity.findViewById(R.id.singer_recyclerView);
        waitUntil(() -> singers.getAdapter().getItemCount() >= 16);   // 16 a page, of 23
        quiet();   // the rest of 全部 comes in before the tab asks for its own

        RecyclerView tabs = activity.findViewById(R.id.filter_tab);
        tabs.getChildAt(1).performClick();   // 大陆男歌星
        waitUntil(() -> singerNames(singers).equals(List.of("杨小壮", "赵雷", "马頔", "朴树", "小峰峰")));

        ((ViewGroup) singers.getChildAt(1)).getChildAt(0).performClick();   // 赵雷's picture
        assertTrue(title().contains("赵雷"));
        waitUntil(() -> rows().equals(List.of("成都")));
    }

    @Test
    public void rankTilesListTheSongsOfTheirModule() {
        openTile(R.id.rank_btn);
        GridLayout ranks = activity.findViewById(R.id.category_view);
        waitUntil(() -> ranks.getChildCount() == 4);   // the modules of group 2
        waitUntil(() -> !rows().isEmpty() && rows().get(0).equals("孤勇者"));   // 热歌榜, in its order

        ranks.getChildAt(2).performClick();   // 经典榜
        waitUntil(() -> !rows().isEmpty() && rows().get(0).equals("月亮代表我的心"));
    }

    @Test
    public void categoryTileOpensTheSongsOfACategory() {
        openTile(R.id.category_btn);
        GridLayout topics = activity.findViewById(R.id.category_view);
        waitUntil(() -> topics.getChildCount() == 4);
        RecyclerView categories = activity.findViewById(R.id.recyclerView);
        waitUntil(() -> categories.getChildCount() == 3);   // 语种: 国语 粤语 英语
        quiet();

        categories.getChildAt(1).performClick();
        waitUntil(() -> title().contains("粤语"));
        waitForSongs(5);
    }

    @Test
    public void nonMemberGetsTheVipPopupInsteadOfAFavourite() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());

        pressFavourite(row(activity, 0));
        idle(500);
        assertTrue(((BasePopupWindow) field(SystemHelper.getInstance(), "vipPopup")).isShowing());
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyState() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());
        quiet();   // the next pages that the list's scroll listener asks for come in first

        typeOnKeyboard(8);   // I: in no song's initials, name or singer
        waitForSongs(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void failedSongServiceCallLeavesTheList() {
        openTile(R.id.song_btn);
        waitUntil(() -> !rows().isEmpty());
        quiet();   // the next pages that the list's scroll listener asks for come in first
        int count = songs().getItemCount();
        List<String> shown = rows();

        standIns.close();
        typeOnKeyboard(6);   // G
        settle(2000);
        assertEquals(count, songs().getItemCount());   // only logged: the list stays as it was
        assertEquals(shown, rows());
    }

    @Test
    public void mainBarNavigatesAndBackOnTheHomeScreenOffersExit() {
        activity.findViewById(R.id.like_btn).performClick();
        waitUntil(() -> current(activity) instanceof SecondFragment);
        assertTrue(title().contains("猜你喜欢"));

        activity.findViewById(R.id.home_btn).performClick();
        waitUntil(() -> current(activity) instanceof FirstFragment);

        activity.onBackPressed();
        idle(500);
        assertTrue(((BasePopupWindow) field(field(activity, "mainBarClickHandler"), "exitVipPopup")).isShowing());
    }

    // ---- the app as a user drives it

    private void openTile(int tile) {
        setPlayerSdkReady(true);
        activity.findViewById(tile).performClick();
        waitUntil(() -> current(activity) instanceof SecondFragment);
        idle(500);
    }

    /** What VideoPlayerManager's init callback sets once the SDK (behind its licence check) is up. */
    private static void setPlayerSdkReady(boolean ready) {
        try {
            Field initialised = VideoPlayerManager.class.getDeclaredField("sdkInitialized");
            initialised.setAccessible(true);
            initialised.setBoolean(VideoPlayerManager.getInstance(), ready);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Moves right {@code steps} keys from the first one (A) and presses it. */
    private void typeOnKeyboard(int steps) {
        LetterNumberKeyboardView keyboard = activity.findViewById(R.id.letter_keyboard);
        keyboard.setInitialFocus();
        for (int i = 0; i < steps; i++) key(keyboard, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(keyboard, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void stroke(View pad, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    // ---- what the screen shows

    private String title() {
        return text(R.id.title_text);
    }

    private String text(int id) {
        return Screen.text(activity, id);
    }

    private EditText search() {
        return activity.findViewById(R.id.search_text);
    }

    private RecyclerView.Adapter<?> songs() {
        return Screen.songs(activity);
    }

    private List<String> rows() {
        return Screen.rows(activity);
    }

    private void waitForSongs(int count) {
        Screen.waitForSongs(activity, count);
    }

    private List<String> gridSongs(int grid) {
        ViewGroup songs = activity.findViewById(grid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < songs.getChildCount(); i++) {
            names.add(((TextView) songs.getChildAt(i).findViewById(R.id.song_name)).getText().toString());
        }
        return names;
    }

    private static List<String> singerNames(RecyclerView singers) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < singers.getChildCount(); i++) {
            names.add(((TextView) singers.getChildAt(i).findViewById(R.id.singer_name)).getText().toString());
        }
        return names;
    }
}
