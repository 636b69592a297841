package com.pelmezo.ktvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.SongItemButton;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.karaoke.HttpClient;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import razerdp.basepopup.BasePopupInitializer;

/** What the browse tests read off the screen and how they wait for it (the main looper and the stand-ins). */
final class Screen {
    private Screen() {
    }

    /** Launches MainActivity as Start.launch does, with the given launch intent. */
    static MainActivity launch(Intent intent) {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.pelmezo.ktvplayer.lifecycle-process");
        Robolectric.setupContentProvider(BasePopupInitializer.class,
                "com.github.razerdp.com.pelmezo.ktvplayer.BasePopupInitializer");
        // VideoPlayerManager, made by the start, binds the first VideoPlayer it meets: each launch makes it afresh
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(10_000);
        return activity;
    }

    static Fragment current(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment_content_main);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The song list of the screen the navigation shows (none on the home screen). */
    static RecyclerView songList(MainActivity activity) {
        Fragment screen = current(activity);
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.recyclerView);
    }

    static RecyclerView.Adapter<?> songs(MainActivity activity) {
        RecyclerView list = songList(activity);
        return list == null ? null : list.getAdapter();
    }

    /** The song names on the rows that the song list shows. */
    static List<String> rows(MainActivity activity) {
        RecyclerView list = songList(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(field(list.getChildAt(i), "songName"));
        }
        return names;
    }

    static SongItemButton row(MainActivity activity, int index) {
        return (SongItemButton) songList(activity).getChildAt(index);
    }

    /** Waits until the list holds {@code count} songs and shows its rows. */
    static void waitForSongs(MainActivity activity, int count) {
        waitUntil(() -> songs(activity) != null && songs(activity).getItemCount() == count
                && (count == 0 || !rows(activity).isEmpty()));
    }

    /** The D-pad's way to a row's favourite button, then OK. */
    static void pressFavourite(SongItemButton row) {
        key(row, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(row, KeyEvent.KEYCODE_ENTER);
    }

    static void key(View view, int code) {
        view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and lets the stand-ins answer) until {@code done}, for at most 10 s. */
    static void waitUntil(BooleanSupplier done) {
        if (!runUntil(done, 10_000)) throw new AssertionError("timed out");
    }

    /**
     * Runs the main looper until the app's client (HttpClient) has had no call in flight for a whole second, so
     * that the pages a list's scroll listener asks for have come in and a later answer can't land on the next screen.
     */
    static void quiet() {
        Dispatcher calls = ((OkHttpClient) field(HttpClient.getInstance(), "client")).dispatcher();
        long[] quietSince = {System.currentTimeMillis()};
        waitUntil(() -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) quietSince[0] = System.currentTimeMillis();
            return System.currentTimeMillis() - quietSince[0] > 1000;
        });
        idle(100);
    }

    /** Runs the main looper, letting answers (or failures) of the network come in, for {@code millis} ms. */
    static void settle(long millis) {
        runUntil(() -> false, millis);
    }

    private static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
