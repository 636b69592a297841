package com.pelmezo.ktvplayer.dialog;

import android.view.Gravity;
import android.view.View;

import com.pelmezo.ktvplayer.MainActivity;
import com.pelmezo.ktvplayer.R;

import app.binding.RelativeInfoBinding;

import app.karaoke.SystemHelper;

/**
 * 退出确认（非 VIP 用户）：列出 VIP 特权，开通 VIP / 退出应用
 */
public class ExitVipPopup extends CustomBasePopupWindow {
    private final MainActivity activity;
    private RelativeInfoBinding binding;

    public ExitVipPopup(MainActivity activity) {
        super(activity);
        this.activity = activity;
        setContentView(inflateLayout(R.layout.exit_vip_dialog));
        setBackgroundColor(activity.getColor(R.color.popup_background));
        setGravity(Gravity.CENTER);
        setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.7));
        setHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8));
    }

    private void onVipClick(View v) {
        dismiss();
        SystemHelper.getInstance().showVipPopupOnUi(activity);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        SystemHelper.getInstance().cancelHide();
        binding.footerButton.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        binding = RelativeInfoBinding.bind(view);
        binding.footerButton.setOnClickListener(this::onVipClick);
        binding.actionButton.setOnClickListener(v -> getContext().finishAffinity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SystemHelper.getInstance().scheduleHide();
    }
}
