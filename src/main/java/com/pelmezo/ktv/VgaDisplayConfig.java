package com.pelmezo.ktv;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * VGA 显示的配置 (FactoryMediaPlayer 交给 CommandDispatcher.init 的第二个 DisplayConfig): 本机屏幕
 */
public class VgaDisplayConfig extends DisplayConfig {
    @Override
    Display getDisplay(Context context) {
        return ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
    }
}
