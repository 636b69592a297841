package com.pelmezo.ktvplayer.common;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Adds extra space of margin pixels below each line the span covers.
 */
public class BottomMarginSpan implements LineHeightSpan {

    private final int margin;

    public BottomMarginSpan(int margin) {
        this.margin = margin;
    }

    /**
     * Raising both descent and bottom grows the line height by margin.
     */
    @Override public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        fm.bottom += margin;
        fm.descent += margin;
    }
}
