/*
 * Shows a single icon-font glyph. Every constructor applies the icon typeface, and when the view
 * is inflated with attributes, the iconfont value from the IconFontButton styleable becomes its
 * text.
 */
package com.pelmezo.ktvplayer.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelmezo.ktvplayer.R;

public class IconFontText extends AppCompatTextView {
    public IconFontText(Context context) {
        super(context);
        init(context,null);
    }

    public IconFontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public IconFontText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }
    @SuppressLint("NonConstantResourceId")
    private void init(Context context, AttributeSet attrs) {
        // Applied even with no attributes, so instances created in code still render glyphs.
        setTypeface(new SongItemButton.IconFontTextHelper(context).getIconTypeface());
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconFontButton);
            try {
                String text = a.getString(R.styleable.IconFontButton_iconfont);
                // An iconfont value replaces any text the superclass set; without one, that text
                // stays.
                if (text != null) {
                    setText(text);
                }
            } finally {
                a.recycle();
            }
        }
    }

}
