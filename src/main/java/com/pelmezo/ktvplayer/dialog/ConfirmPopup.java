package com.pelmezo.ktvplayer.dialog;

import android.view.Gravity;
import android.view.View;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;

import app.binding.RelativeButtonsBinding;

import app.karaoke.SystemHelper;

/**
 * 确认刷新界面（VideoPlayer.refreshActivityOnUi）：确定 = 重建 Activity，取消 = 关闭
 */
public class ConfirmPopup extends CustomBasePopupWindow {
    private RelativeButtonsBinding binding;

    public ConfirmPopup(MainActivity activity) {
        super(activity);
        setContentView(inflateLayout(R.layout.confirm_dialog));
        setBackgroundColor(activity.getColor(R.color.popup_background));
        setGravity(Gravity.CENTER);
        setWidth((int) activity.getResources().getDimension(R.dimen.framework_setting_select_font_size_width));
        setHeight((int) activity.getResources().getDimension(R.dimen.framework_setting_select_font_size_height));
    }

    private void onConfirmClick(View v) {
        dismiss();
        getContext().recreate();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        SystemHelper.getInstance().cancelHide();
        binding.negativeButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        binding = RelativeButtonsBinding.bind(view);
        binding.negativeButton.setOnClickListener(this::onConfirmClick);
        binding.positiveButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SystemHelper.getInstance().scheduleHide();
    }
}
