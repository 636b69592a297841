/*
 * Binds a RelativeLayout row holding a CheckBox, a Button and a TextView, found by the ids
 * checkBox, exit_btn and exit_text. bind returns a filled binding or throws a NullPointerException
 * that names the first of those ids it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

/**
 * 视图绑定
 */
public final class OptionRowBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Holds the view at checkBox. bind only finds it; it sets no checked state and no listener.
     */
    @NonNull
    public final CheckBox enabledCheck;

    @NonNull
    public final Button toggleButton;

    @NonNull
    public final TextView statusText;

    private OptionRowBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox enabledCheck,
            @NonNull Button toggleButton, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.enabledCheck = enabledCheck;
        this.toggleButton = toggleButton;
        this.statusText = statusText;
    }

    @NonNull
    public static OptionRowBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            // Lookup order decides the message: with both checkBox and exit_text missing, it names
            // checkBox.
            id = R.id.checkBox;
            CheckBox enabledCheck = ViewBindings.findChildViewById(rootView, id);
            if (enabledCheck == null) {
                break missingId;
            }

            id = R.id.exit_btn;
            Button toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            id = R.id.exit_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // Cast only after all three lookups succeed, so it needs a RelativeLayout root.
            return new OptionRowBinding((RelativeLayout) rootView, enabledCheck, toggleButton,
                    statusText);
        }
        // id holds the failed lookup here, converted to its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
