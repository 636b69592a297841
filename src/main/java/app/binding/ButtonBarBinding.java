/*
 * Wraps a LinearLayout holding two IconFontButton children, which bind finds by id and stores in
 * final fields. bind is the only way to build an instance: it either returns a binding with both
 * buttons set, or throws a NullPointerException that names the first id it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

/**
 * 视图绑定
 */
public final class ButtonBarBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final IconFontButton leftButton;

    @NonNull
    public final IconFontButton rightButton;

    /**
     * Private so that only bind can create an instance, and bind does so only after both lookups
     * have returned non-null.
     */
    private ButtonBarBinding(@NonNull LinearLayout rootView, @NonNull IconFontButton leftButton,
            @NonNull IconFontButton rightButton) {
        this.rootView = rootView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
    }

    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = R.id.power_off_btn;
            IconFontButton leftButton = ViewBindings.findChildViewById(rootView, id);
            // A null result jumps past the return to the throw below, and id still holds
            // power_off_btn.
            if (leftButton == null) {
                break missingId;
            }

            id = R.id.power_reset_btn;
            IconFontButton rightButton = ViewBindings.findChildViewById(rootView, id);
            if (rightButton == null) {
                break missingId;
            }

            return new ButtonBarBinding((LinearLayout) rootView, leftButton, rightButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
