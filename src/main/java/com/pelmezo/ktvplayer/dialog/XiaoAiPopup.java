package com.pelmezo.ktvplayer.dialog;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

import app.binding.XiaoAiBinding;

import app.karaoke.SystemHelper;

/**
 * A popup bound to XiaoAiBinding that adds no behavior of its own beyond the visibility handling.
 * Showing it cancels the SystemHelper hide, and dismissing it reschedules the hide and shows the
 * system UI.
 */
public class XiaoAiPopup extends BasePopupWindow {
  private XiaoAiBinding binding;


  /**
   * Protected, so only subclasses or code in this package can create it.
   */
  protected XiaoAiPopup() {
    super((Context) null, 0, 0);
  }

  @Override
  public void onShowing() {
    super.onShowing();
    SystemHelper.getInstance().cancelHide();
  }

  @Override
  public void onViewCreated(View contentView) {
    super.onViewCreated(contentView);
    binding = XiaoAiBinding.bind(contentView);
  }

  @Override
  public void dismiss() {
    super.dismiss();
    SystemHelper.getInstance().scheduleHide();
    SystemHelper.showSystemUi(getContext());
  }
}
