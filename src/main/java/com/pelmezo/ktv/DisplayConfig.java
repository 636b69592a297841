package com.pelmezo.ktv;

import android.content.Context;
import android.view.Display;

/**
 * 一个显示(TV/VGA)的配置: 其图层窗口所在的屏幕
 */
public abstract class DisplayConfig {
    abstract Display getDisplay(Context context);
}
