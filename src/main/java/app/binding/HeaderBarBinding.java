/*
 * Looks up a back button and two text views under a RelativeLayout root and stores them in public
 * fields. bind either returns all three or throws naming the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class HeaderBarBinding {
  private final RelativeLayout root;

  public final IconFontButton backButton;

  public final TextView titleText;

  public final TextView subtitleText;

  private HeaderBarBinding(RelativeLayout root, IconFontButton backButton, TextView titleText,
      TextView subtitleText) {
    this.root = root;
    this.backButton = backButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public static HeaderBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.back_btn;
      IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton != null) {
        // titleText is taken from user_agreement_content and, next, subtitleText from
        // user_agreement_title. Callers must use the two fields with that pairing in mind.
        id = R.id.user_agreement_content;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
          id = R.id.user_agreement_title;
          TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
          if (subtitleText != null) {
            return new HeaderBarBinding((RelativeLayout) rootView, backButton, titleText,
                subtitleText);
          }
        }
      }
      break missingId;
    }
    // Example: back_btn is found but user_agreement_content is missing. id then holds that
    // resource, and the exception carries its full package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
