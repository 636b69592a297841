/*
 * Shows a session key and a QR code built from the license config, plus a close button. setupViews
 * fills in the text, then posts the QR rendering and the focus request to the root view so they
 * run after the image has a laid-out size. Dismissing restores the system UI and asks the
 * LicenseViewModel to verify the license again with the helper's extra info.
 */
package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelmezo.ktvplayer.LicenseViewModel;

import org.json.JSONException;
import org.json.JSONObject;

import app.binding.ItemRowBinding;
import app.karaoke.SystemHelper;

public class QrcodePopup extends CustomBasePopupWindow {

    private ItemRowBinding binding;
    private LicenseViewModel viewModel;

    /**
     * 初始化：文本标签 + 二维码图片 + 关闭按钮点击行为
     */
    private void setupViews() {
        binding.titleText.setText(license.getSessionKey());

        // 等外部 post 确保尺寸可用并设置二维码
        binding.getRoot().post(this::loadQrcodeImage);
        binding.actionButton.setOnClickListener(this::onCloseClick);

        // 确保 popup 刚显示时遥控器/导航能直接操作到按钮（post 保证 view 附着后才 requestFocus）
        binding.getRoot().post(this::focusCloseButton);
    }


    /**
     * Source of the session key shown in the title and of the config JSON read by loadQrcodeImage.
     */
    SystemHelper license;
    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * 将焦点设置到关闭按钮（方便键盘/遥控器）
     */
    private void focusCloseButton() {
        binding.actionButton.requestFocus();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        SystemHelper.getInstance().cancelHide();

        setupViews();
        // The context is cast to ViewModelStoreOwner, so the host has to implement it or the cast
        // throws; dismiss later relies on viewModel being set here.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getContext()).get(LicenseViewModel.class);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        binding = ItemRowBinding.bind(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        SystemHelper.getInstance().scheduleHide();
        SystemHelper.showSystemUi(getContext());

        viewModel.verifyLicense(SystemHelper.getInstance().getExtraInfo(),false);
    }

    public void loadQrcodeImage()  {
        // The QR code is rendered at the image's width, which is zero if this runs before layout.
        int imageWidth = binding.iconImage.getWidth();
        int imageHeight = binding.iconImage.getHeight();

        // url stays null when the config is null, lacks "active_dialog", or any nested key is
        // missing (that JSONException is logged); null is still passed on to createQrCode.
        String url = null;
        try {
            if(license.getConfig() != null && license.getConfig().has("active_dialog")){
                JSONObject info = license.getConfig().getJSONObject("active_dialog");
                JSONObject qr = info.getJSONObject("qr");
                url = qr.getString("url");
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        Bitmap qrcodeBitmap = SystemHelper.createQrCode(
                url,
                0,
                imageWidth);
        binding.iconImage.setImageBitmap(qrcodeBitmap);
    }

    protected QrcodePopup() {
        // The protected no-argument constructor hands the base a null context.
        super((Context) null);
    }

}
