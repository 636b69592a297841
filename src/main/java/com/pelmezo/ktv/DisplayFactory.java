package com.pelmezo.ktv;

import android.content.Context;

import com.pelmezo.android.stb.util.api.ThreadUtil;

/**
 * 按显示配置在主线程建立并打开显示的图层窗口
 */
class DisplayFactory {
    private static final DisplayFactory instance = new DisplayFactory();

    static DisplayFactory getInstance() {
        return instance;
    }

    DisplayHandle createTvDisplay(Context context, DisplayConfig config) {
        return create(context, config);
    }

    DisplayHandle createVgaDisplay(Context context, DisplayConfig config) {
        return create(context, config);
    }

    private DisplayHandle create(final Context context, final DisplayConfig config) {
        final DisplayHandle[] handle = new DisplayHandle[1];
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                handle[0] = new DisplayHandle(context.createDisplayContext(config.getDisplay(context)));
                handle[0].show();
            }
        });
        return handle[0];
    }
}
