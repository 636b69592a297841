package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import razerdp.basepopup.BasePopupWindow;

/**
 * 弹窗基类：BasePopupWindow 加上子类使用的名字
 * （布局填充、背景色、位置、焦点，以及内容创建 / 显示时的回调）
 */
public class CustomBasePopupWindow extends BasePopupWindow {

    public CustomBasePopupWindow(Context context) {
        super(context);
    }

    public CustomBasePopupWindow(Fragment fragment) {
        super(fragment);
    }

    public View inflateLayout(int layoutId) {
        return createPopupById(layoutId);
    }

    /**
     * 弹窗背景色，参数为颜色资源
     */
    public void setAnimationStyle(int colorId) {
        setBackgroundColor(getContext().getColor(colorId));
    }

    public void setGravity(int gravity) {
        setPopupGravity(gravity);
    }

    public void setOutsideTouchable(boolean touchable) {
        setOutSideTouchable(touchable);
    }

    public void setFocusable(boolean focusable) {
        getPopupWindow().setFocusable(focusable);
    }

    /**
     * 内容布局创建后回调
     */
    public void onViewInflated(View view) {
    }

    /**
     * 弹窗显示时回调
     */
    public void onViewCreated() {
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        onViewInflated(contentView);
    }

    @Override
    public void onShowing() {
        super.onShowing();
        onViewCreated();
    }
}
