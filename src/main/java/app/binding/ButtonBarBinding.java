package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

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
            id = 2131231212;
            IconFontButton leftButton = ViewBindings.findChildViewById(rootView, id);
            if (leftButton == null) {
                break missingId;
            }

            id = 2131231213;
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
