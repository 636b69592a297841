/*
 * Wraps a RelativeLayout panel root and looks up a confirm button, a cancel button and a message
 * text by id. bind yields a full binding or throws naming the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;

import androidx.viewbinding.ViewBindings;

public final class ButtonPanelBinding {
  private final RelativeLayout root;

  public final Button confirmButton;

  public final Button cancelButton;

  public final TextView messageText;

  private ButtonPanelBinding(RelativeLayout root, Button confirmButton, Button cancelButton,
      TextView messageText) {
    this.root = root;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
    this.messageText = messageText;
  }

  /**
   * The lookups run confirm_button, then cancel_btn, then dialog_text. Each later lookup runs only
   * when the earlier ones succeeded, so at most one missing id is ever reported.
   */
  public static ButtonPanelBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton != null) {
        id = R.id.cancel_btn;
        Button cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton != null) {
          id = R.id.dialog_text;
          TextView messageText = ViewBindings.findChildViewById(rootView, id);
          if (messageText != null) {
            // The cast needs rootView to be a RelativeLayout. Any other root throws
            // ClassCastException here instead of the missing-view error.
            return new ButtonPanelBinding((RelativeLayout) rootView, confirmButton, cancelButton,
                messageText);
          }
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
