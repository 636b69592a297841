/*
 * Binds a layout with two buttons and a message text under a RelativeLayout root. bind looks the
 * three views up by id in a fixed order, throws a NullPointerException naming the first one not
 * found, and otherwise stores them with the root in final fields.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

public final class RelativeDialogBinding {
  private final RelativeLayout rootView;

  public final Button negativeButton;

  public final TextView messageText;

  public final Button positiveButton;

  private RelativeDialogBinding(RelativeLayout rootView,
      Button negativeButton, TextView messageText, Button positiveButton) {
    this.rootView = rootView;
    this.negativeButton = negativeButton;
    this.messageText = messageText;
    this.positiveButton = positiveButton;
  }

  public static RelativeDialogBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // negativeButton takes the view with id cancel_btn and positiveButton the one with exit_btn.
      id = R.id.cancel_btn;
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

      return new RelativeDialogBinding((RelativeLayout) rootView, negativeButton, messageText,
          positiveButton);
    }
    // Runs only after a break, turning the stored id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
