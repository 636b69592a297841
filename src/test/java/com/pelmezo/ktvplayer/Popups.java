package com.pelmezo.ktvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import java.util.function.BooleanSupplier;

/** Test helpers: wait for the answers of the app's background calls; find a view in the shown popups. */
public final class Popups {
    private Popups() {}

    /** Runs the main looper until {@code done} holds (the stand-ins answer on OkHttp's threads), at most 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The shown view {@code id} of a popup window (BasePopup adds each as a window of its own, under a
     * decor view that findViewById does not enter), or null.
     */
    public static <T extends View> T find(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (!name.startsWith("PopupWindow")) continue;
            T view = find(windows.getRootView(name), id);
            if (view != null) return view;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return (T) view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the popup view {@code id} and returns it. */
    public static <T extends View> T awaitView(int id) {
        await(() -> find(id) != null);
        return find(id);
    }
}
