/*
 * Binds the four children of a RelativeLayout (a Button, two TextViews and an ImageView) to final
 * fields. bind checks each id in turn and throws on the first missing one. getRoot returns the
 * root that was passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

/**
 * 视图绑定
 */
public final class ItemRowBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Filled from close_btn. titleText comes from dialog_title, iconImage from qrcode_image and
     * subtitleText from tip_text.
     */
    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView subtitleText;

    private ItemRowBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
            @NonNull TextView titleText, @NonNull ImageView iconImage,
            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRowBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.close_btn;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The same id is looked up in DetailPanelBinding. The search only covers views below
            // the rootView given here, so each panel finds its own view.
            id = R.id.qrcode_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.tip_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // Reached only when all four lookups returned non-null; the cast then needs rootView
            // to be a RelativeLayout.
            return new ItemRowBinding((RelativeLayout) rootView, actionButton, titleText, iconImage,
                    subtitleText);
        }
        // id still holds the lookup that failed; when only the last view is absent, the message
        // names tip_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
