package com.pelmezo.ktvplayer.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pelmezo.ktvplayer.R;

/**
 * 带前景的 LinearLayout：前景（焦点/按下效果）画在子控件之上。
 * 属性用 ForegroundConstraintLayout：android:foreground、android:foregroundGravity、foregroundInsidePadding。
 */
public class ForegroundLinearLayout extends LinearLayout {
    private final Rect selfBounds = new Rect();
    private final Rect overlayBounds = new Rect();
    private Drawable foreground; // 无初始值：父类构造时可能已经通过 setForeground 赋值
    private int foregroundGravity;
    private boolean foregroundInsidePadding;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ForegroundConstraintLayout, defStyleAttr, 0);
        foregroundGravity = a.getInt(R.styleable.ForegroundConstraintLayout_android_foregroundGravity, Gravity.FILL);
        foregroundInsidePadding = a.getBoolean(R.styleable.ForegroundConstraintLayout_foregroundInsidePadding, true);
        if (foreground == null) {
            setForeground(a.getDrawable(R.styleable.ForegroundConstraintLayout_android_foreground));
        }
        a.recycle();
        // ViewGroup 构造时重新置了 WILL_NOT_DRAW：有前景时要打开 draw()
        setWillNotDraw(foreground == null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (foreground != null) {
            int width = getWidth();
            int height = getHeight();
            if (foregroundInsidePadding) {
                selfBounds.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
            } else {
                selfBounds.set(0, 0, width, height);
            }
            Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(),
                    selfBounds, overlayBounds, getLayoutDirection());
            foreground.setBounds(overlayBounds);
            foreground.draw(canvas);
        }
    }

    // 前景自己绘制（API 23 以下 LinearLayout 不支持 android:foreground，以上也不会重复绘制）
    @Override
    public void setForeground(Drawable drawable) {
        if (foreground == drawable) {
            return;
        }
        if (foreground != null) {
            foreground.setCallback(null);
        }
        foreground = drawable;
        if (drawable != null) {
            setWillNotDraw(false);
            drawable.setCallback(this);
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
        invalidate();
    }

    @Override
    public Drawable getForeground() {
        return foreground;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }
}
