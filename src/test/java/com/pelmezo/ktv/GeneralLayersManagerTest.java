package com.pelmezo.ktv;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.GeneralDrawCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Overlay commands for the TV window's layers, as the command dispatcher's thread hands them on. */
@RunWith(RobolectricTestRunner.class)
public class GeneralLayersManagerTest {

    @Test
    public void commandForALayerTheWindowLacksReturnsToItsThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GeneralLayersManager manager = new GeneralLayersManager(context);
        manager.viewProvider = DisplayFactory.getInstance().createTvDisplay(context, new TvDisplayConfig());
        GeneralDrawCommand command = GeneralDrawCommand.builder("NO_SUCH_LAYER").display("TV").show()
                .newSection("S").addQrCode(0, 0, 196, 0, "https://m.vendor-a.example/a").build();

        // commands come from the dispatcher's thread; the layer's view is looked up on the main thread
        Thread dispatcher = new Thread(() -> manager.handleCommand(command));
        dispatcher.setDaemon(true);
        dispatcher.start();
        for (int i = 0; dispatcher.isAlive() && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("the dispatcher's thread still waits for the layer", dispatcher.isAlive());
    }
}
