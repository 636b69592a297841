/*
 * Binds a small layout with two buttons and a message text under a RelativeLayout root. bind looks
 * each view up by id and throws a NullPointerException naming the first missing id; otherwise it
 * stores the three views and the root in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

public final class RelativeButtonsBinding {
  private final RelativeLayout rootView;

  public final Button negativeButton;

  public final TextView messageText;

  public final Button positiveButton;

  private RelativeButtonsBinding(RelativeLayout rootView,
      Button negativeButton, TextView messageText, Button positiveButton) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.messageText = messageText;
    this.positiveButton = positiveButton;
  }

  public static RelativeButtonsBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // negativeButton takes the view with id confirm_btn and positiveButton the one with
      // exit_btn; callers go by the field names.
      id = R.id.confirm_btn;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.exit_btn;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.exit_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all three lookups succeed, so a root of
      // another type throws ClassCastException here.
      return new RelativeButtonsBinding((RelativeLayout) rootView, negativeButton, messageText,
          positiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
