package com.pelmezo.ktvplayer.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;

import app.binding.RadioSettingsBinding;

import app.karaoke.SystemHelper;

/**
 * 曲目 DNS 设置：默认 / 电信 / 百度 / 腾讯 / 谷歌 / 自定义，保存为缓存 dnsAddress（设置面板显示）
 */
public class DNSConfigPopup extends CustomBasePopupWindow {
    private RadioSettingsBinding binding;

    public DNSConfigPopup(Activity activity) {
        super(activity);
        setContentView(inflateLayout(R.layout.dns_set_layout));
        setBackgroundColor(activity.getColor(R.color.popup_background));
        setGravity(Gravity.CENTER);
        setWidth((int) activity.getResources().getDimension(R.dimen.framework_setting_select_font_size_width));
        setHeight((int) (activity.getResources().getDisplayMetrics().heightPixels * 0.8));
    }

    private String selectedAddress() {
        int checked = binding.optionGroup.getCheckedRadioButtonId();
        if (checked == R.id.radio_telecom) return "114.114.114.114";
        if (checked == R.id.radio_baidu) return "180.76.76.76";
        if (checked == R.id.radio_tencent) return "119.29.29.29";
        if (checked == R.id.radio_google) return "8.8.8.8";
        if (checked == R.id.radio_custom) return binding.inputEdit.getText().toString().trim();
        return "";
    }

    private void onConfirmClick(View v) {
        VideoPlayerManager.getInstance().setSongMeta("dnsAddress", selectedAddress());
        dismiss();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        SystemHelper.getInstance().cancelHide();
        binding.inputEdit.setText(VideoPlayerManager.getInstance().queryCacheKey("dnsAddress"));
        binding.optionGroup.requestFocus();
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        binding = RadioSettingsBinding.bind(view);
        binding.rightButton.setOnClickListener(this::onConfirmClick);
        binding.leftButton.setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SystemHelper.getInstance().scheduleHide();
    }
}
