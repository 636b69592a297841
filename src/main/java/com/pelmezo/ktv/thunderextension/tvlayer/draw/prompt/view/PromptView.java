package com.pelmezo.ktv.thunderextension.tvlayer.draw.prompt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelmezo.ktv.LayerPresenter;

/**
 * 一个图层的视图 (tag 为图层名): 画出 presenter 在该图层上显示的区块, 也为区块里的动画调度帧
 */
public class PromptView extends View {
    private LayerPresenter presenter;

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresenter(LayerPresenter presenter) {
        this.presenter = presenter;
        presenter.attach((String) getTag(), this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (presenter != null) {
            presenter.draw((String) getTag(), canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return true;
    }
}
