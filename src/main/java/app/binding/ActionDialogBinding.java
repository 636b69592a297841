/*
 * Wraps a RelativeLayout dialog root and looks up three child views by id, storing them in public
 * fields. bind either returns a complete binding or throws; it never returns a partly filled one.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;

import androidx.viewbinding.ViewBindings;

public final class ActionDialogBinding {
  private final RelativeLayout root;

  public final Button positiveButton;

  public final Button negativeButton;

  public final TextView titleText;

  private ActionDialogBinding(RelativeLayout root, Button positiveButton, Button negativeButton,
      TextView titleText) {
    this.root = root;
    this.positiveButton = positiveButton;
    this.negativeButton = negativeButton;
    this.titleText = titleText;
  }

  /**
   * rootView must be a RelativeLayout, or the final cast throws ClassCastException. positiveButton
   * is filled from the view with id cancel_btn, and negativeButton from the one with id
   * confirm_btn.
   */
  public static ActionDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.cancel_btn;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton != null) {
        id = R.id.confirm_btn;
        Button negativeButton = ViewBindings.findChildViewById(rootView, id);
        if (negativeButton != null) {
          id = R.id.dialog_text;
          TextView titleText = ViewBindings.findChildViewById(rootView, id);
          if (titleText != null) {
            return new ActionDialogBinding((RelativeLayout) rootView, positiveButton, negativeButton,
                titleText);
          }
        }
      }
      break missingId;
    }
    // id still holds the lookup that failed. For example, if cancel_btn and confirm_btn are found
    // but dialog_text is absent, the message names dialog_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
