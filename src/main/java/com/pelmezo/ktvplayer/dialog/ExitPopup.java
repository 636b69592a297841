package com.pelmezo.ktvplayer.dialog;

import android.view.Gravity;
import android.view.View;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;

import app.binding.RelativeDialogBinding;

import app.karaoke.SystemHelper;

/**
 * 退出确认（VIP 用户）：退出应用 / 继续唱歌
 */
public class ExitPopup extends CustomBasePopupWindow {
    private RelativeDialogBinding binding;

    public ExitPopup(MainActivity activity) {
        super(activity);
        setContentView(inflateLayout(R.layout.exit_dialog));
        setBackgroundColor(activity.getColor(R.color.popup_background));
        setGravity(Gravity.CENTER);
        setWidth((int) activity.getResources().getDimension(R.dimen.framework_setting_select_font_size_width));
        setHeight((int) activity.getResources().getDimension(R.dimen.framework_setting_select_font_size_height));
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
        binding = RelativeDialogBinding.bind(view);
        binding.positiveButton.setOnClickListener(v -> getContext().finishAffinity());
        binding.negativeButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SystemHelper.getInstance().scheduleHide();
    }
}
