package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelmezo.ktvplayer.R;

/**
 * 竖排文字：每行一个字，整体居中。
 */
public class VerticalTextView extends View {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public VerticalTextView(Context context) {
        this(context, null);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView, defStyleAttr, 0);
        String value = a.getString(R.styleable.VerticalTextView_verticalText);
        if (value != null) {
            text = value;
        }
        paint.setColor(a.getColor(R.styleable.VerticalTextView_verticalTextColor, Color.WHITE));
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        paint.setTextSize(a.getDimension(R.styleable.VerticalTextView_verticalTextSize, defaultSize));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float charWidth = 0;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            charWidth = Math.max(charWidth, paint.measureText(text, i, text.offsetByCodePoints(i, 1)));
        }
        int lines = text.codePointCount(0, text.length());
        int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(charWidth);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(lineHeight() * lines);
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = lineHeight();
        int lines = text.codePointCount(0, text.length());
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float y = getPaddingTop() + (contentHeight - lineHeight * lines) / 2 - paint.getFontMetrics().ascent;
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            canvas.drawText(text, i, text.offsetByCodePoints(i, 1), x, y, paint);
            y += lineHeight;
        }
    }
}
