package com.pelmezo.ktv;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

/**
 * TV 显示的配置 (FactoryMediaPlayer 交给 CommandDispatcher.init 的第一个 DisplayConfig):
 * 图层画在电视输出上, 即第一个副屏; 没有副屏时电视就是本机屏幕
 */
public class TvDisplayConfig extends DisplayConfig {
    @Override
    Display getDisplay(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] tv = manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return tv.length > 0 ? tv[0] : manager.getDisplay(Display.DEFAULT_DISPLAY);
    }
}
