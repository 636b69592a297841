package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelmezo.ktvplayer.R;

/**
 * 图片按钮：图片上绘制一行文字（可选半透明底条、超长省略），前景（android:foreground，焦点/选中框）由 View 画在最上层。
 */
public class TextImageButton extends AppCompatImageView {
    // textPosition 的取值
    private static final int POSITION_BOTTOM_LEFT = 0;
    private static final int POSITION_BOTTOM_CENTER = 1;
    private static final int POSITION_CENTER = 2;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textBackgroundPaint = new Paint();
    private String text;
    private int offsetLeft;
    private int offsetBottom;
    private boolean showEllipsis;
    private boolean showTextBackground;
    private int textPosition;

    public TextImageButton(Context context) {
        this(context, null);
    }

    public TextImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImageButton, defStyleAttr, 0);
        text = a.getString(R.styleable.TextImageButton_buttonText);
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        textPaint.setTextSize(a.getDimension(R.styleable.TextImageButton_fontSize, defaultSize));
        offsetBottom = a.getDimensionPixelOffset(R.styleable.TextImageButton_offsetBottom, 0);
        offsetLeft = a.getDimensionPixelOffset(R.styleable.TextImageButton_offsetLeft, 0);
        showEllipsis = a.getBoolean(R.styleable.TextImageButton_showEllipsis, false);
        showTextBackground = a.getBoolean(R.styleable.TextImageButton_showTextBackground, false);
        textPosition = a.getInt(R.styleable.TextImageButton_textPosition, POSITION_BOTTOM_CENTER);
        a.recycle();
        textPaint.setColor(Color.WHITE);
        textBackgroundPaint.setColor(0x80000000);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** 文字大小，单位 px */
    public void setFontSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            drawText(canvas);
        }
    }

    private void drawText(Canvas canvas) {
        int left = getPaddingLeft() + offsetLeft;
        int bottom = getHeight() - getPaddingBottom();
        float available = getWidth() - getPaddingRight() - left;
        CharSequence label = showEllipsis
                ? TextUtils.ellipsize(text, textPaint, available, TextUtils.TruncateAt.END) : text;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float top = textPosition == POSITION_CENTER
                ? getPaddingTop() + (bottom - getPaddingTop() - textHeight) / 2
                : bottom - offsetBottom - textHeight;
        float x = left;
        if (textPosition != POSITION_BOTTOM_LEFT) {
            x += (available - textPaint.measureText(label, 0, label.length())) / 2;
        }
        if (showTextBackground) {
            float padding = textHeight / 4;
            canvas.drawRect(0, top - padding, getWidth(), top + textHeight + padding, textBackgroundPaint);
        }
        canvas.drawText(label, 0, label.length(), x, top - fm.ascent, textPaint);
    }
}
