package com.pelmezo.ktv;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelmezo.ktvplayer.R;

/**
 * 一个显示的图层窗口: 铺满屏幕、透明、不取焦点不接触摸的悬浮窗, 内容是 osd_layers 布局,
 * 每个图层是一个以图层名为 tag 的 PromptView
 */
class DisplayHandle extends Dialog {
    DisplayHandle(Context displayContext) {
        super(displayContext);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.osd_layers);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    View getView(String layer) {
        return getWindow().getDecorView().findViewWithTag(layer);
    }
}
