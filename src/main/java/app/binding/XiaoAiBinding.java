package app.binding;

import android.view.View;

/** Binding of xiaoai_show; XiaoAiPopup reads none of its views. */
public final class XiaoAiBinding {
  private XiaoAiBinding() {
  }

  public static XiaoAiBinding bind(View rootView) {
    return new XiaoAiBinding();
  }
}
