package com.pelmezo.ktvplayer.dialog;

import android.view.View;

import razerdp.basepopup.BasePopupWindow;

import app.binding.XiaoAiBinding;

import app.karaoke.SystemHelper;

public class XiaoAiPopup extends BasePopupWindow {
  private XiaoAiBinding binding;


  protected XiaoAiPopup() {
    super(null, 0, 0, 0);
  }

  @Override
  public void M() {
    super.M();
    SystemHelper.getInstance().cancelHide();
  }

  @Override
  public void P(View contentView) {
    super.P(contentView);
    binding = XiaoAiBinding.bind(contentView);
  }

  @Override
  public void h() {
    super.h();
    SystemHelper.getInstance().scheduleHide();
    SystemHelper.showSystemUi(l());
  }
}
