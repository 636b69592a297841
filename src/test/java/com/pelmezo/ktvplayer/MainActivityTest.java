package com.pelmezo.ktvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.binding.ConstraintPanelBinding;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void startShowsMainScreenAndItsBindingBinds() {
        MainActivity activity = Start.launch().get();

        View host = activity.findViewById(R.id.nav_host_fragment_content_main);
        assertTrue(host instanceof FragmentContainerView);
        assertTrue(activity.findViewById(R.id.video_container).isShown());

        // activity_main's numeric ids resolve to the views of the classes the binding casts to
        View root = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        ConstraintPanelBinding binding = ConstraintPanelBinding.bind(root);
        assertSame(root, binding.getRoot());
        assertEquals(R.id.video_container, binding.frameLayout.getId());
        assertEquals(R.id.back_btn, binding.backButton.getId());
        assertNotNull(binding.barrier);
    }
}
