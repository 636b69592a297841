package com.pelmezo.ktvplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.lifecycle.ViewModelProvider;

import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import razerdp.basepopup.BasePopupInitializer;
import standin.StandIns;

/**
 * Starts ktvplayer under Robolectric, its host here, and prints what is on screen:
 * {@code mvn test -Dtest=Start}. The tests launch the app the same way. The stand-ins for the hosts
 * the app calls (stubs/robolectric/standin, README "Stand-in servers") run while it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts the stand-in servers before the start and stops them after it, also when it fails. */
    @Rule
    public final StandIns standIns = new StandIns();

    /** Launches MainActivity as the launcher does, with the manifest's library providers started first. */
    public static ActivityController<MainActivity> launch() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.pelmezo.ktvplayer.lifecycle-process");
        Robolectric.setupContentProvider(BasePopupInitializer.class,
                "com.github.razerdp.com.pelmezo.ktvplayer.BasePopupInitializer");
        // VideoPlayerManager, made by the start, binds the first VideoPlayer it meets: each launch makes it afresh
        ReflectionHelpers.setStaticField(VideoPlayerManager.class, "instance", null);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // the licence server's answer (always a refusal) arrives on OkHttp's thread: wait until LicenseFlow shows it
        LiveData<LicenseViewModel.LicenseState> licence =
                new ViewModelProvider(controller.get()).get(LicenseViewModel.class).getState();
        Popups.await(() -> licence.getValue() == LicenseViewModel.LicenseState.NEED_INPUT
                || licence.getValue() == LicenseViewModel.LicenseState.ERROR);
        return controller;
    }

    @Test
    public void start() {
        print(launch().get().getWindow().getDecorView(), "");
    }

    /** Prints each visible view: class, id name and text. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
