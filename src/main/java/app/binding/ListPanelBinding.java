/*
 * Binds a ConstraintLayout panel with a Barrier, an IconFontButton, a divider View, a RecyclerView
 * and a title TextView. bind checks the five ids in order and throws, naming the first one
 * missing. Otherwise it casts the root and builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

/**
 * 视图绑定
 */
public final class ListPanelBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from barrier_header. Like every field here, it is set once in the constructor and
     * never reassigned.
     */
    @NonNull
    public final Barrier barrier;

    /**
     * Filled from close_btn.
     */
    @NonNull
    public final IconFontButton iconButton;

    /**
     * Filled from line; as a plain View, any view class at that id is accepted.
     */
    @NonNull
    public final View divider;

    /**
     * Filled from order_list. bind sets no adapter or layout manager on it; callers must supply
     * both before the list shows anything.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    private ListPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
            @NonNull IconFontButton iconButton, @NonNull View divider,
            @NonNull RecyclerView recyclerView, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.iconButton = iconButton;
        this.divider = divider;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }

    @NonNull
    public static ListPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // A null lookup breaks out of this block, skipping the return and reaching the throw.
        missingId: {
            id = R.id.barrier_header;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.close_btn;
            IconFontButton iconButton = ViewBindings.findChildViewById(rootView, id);
            if (iconButton == null) {
                break missingId;
            }

            id = R.id.line;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.order_list;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.titleView;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // All five views were found before this cast; a root other than a ConstraintLayout
            // throws a ClassCastException here.
            return new ListPanelBinding((ConstraintLayout) rootView, barrier, iconButton, divider,
                    recyclerView, titleText);
        }
        // When only titleView is absent, the message ends with the full resource name of
        // titleView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
