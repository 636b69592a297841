package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 带前景的 LinearLayout：前景（焦点/按下效果）画在子控件之上。
 * android:foreground、android:foregroundGravity、android:foregroundInsidePadding 由 View 处理（API 23+）。
 */
public class ForegroundLinearLayout extends LinearLayout {

    public ForegroundLinearLayout(Context context) {
        super(context);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
