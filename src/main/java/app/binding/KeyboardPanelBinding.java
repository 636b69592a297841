/*
 * Binds a ConstraintLayout screen to twenty-three public final fields. Among them are a text
 * input, tabs, a letter and number keyboard, a drawing pad, two grids and two view stubs. inflate
 * builds the view tree from the fragment_second layout, optionally adds it to a parent, and then
 * hands it to bind; bind alone is enough when the tree already exists. bind finds each child by id
 * in a fixed order and throws on the first one that is missing, so a returned binding has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.HandInputDrawingPad;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.IconFontText;
import com.pelmezo.ktvplayer.common.LetterNumberKeyboardView;

/**
 * 视图绑定
 */
public final class KeyboardPanelBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final IconFontButton iconButton;

    /**
     * Filled from bottom_line. It is typed as plain View, so any view class there is accepted.
     */
    @NonNull
    public final View overlay;

    /**
     * Barrier and the Group below are ConstraintLayout helpers, yet bind requires them by id like
     * any other child.
     */
    @NonNull
    public final Barrier barrier;

    /**
     * confirmButton, clearButton, deleteButton and spaceButton come from button_input,
     * button_system, button_write and button_write_popup, in that order.
     */
    @NonNull
    public final Button confirmButton;

    @NonNull
    public final Button clearButton;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final Button spaceButton;

    /**
     * Filled from category_view; symbolGrid below is the other GridLayout, filled from
     * write_result.
     */
    @NonNull
    public final GridLayout candidateGrid;

    /**
     * Filled from change_list_btn; backButton comes from del_btn and iconButton from bksp_btn.
     */
    @NonNull
    public final Button enterButton;

    @NonNull
    public final IconFontButton backButton;

    @NonNull
    public final HandInputDrawingPad drawingPad;

    @NonNull
    public final LetterNumberKeyboardView keyboardView;

    /**
     * panelTop and panelBottom come from search and search_bottom_line and are typed as plain
     * View.
     */
    @NonNull
    public final View panelTop;

    @NonNull
    public final View panelBottom;

    @NonNull
    public final Group group;

    @NonNull
    public final IconFontText iconText;

    @NonNull
    public final EditText inputField;

    @NonNull
    public final FrameLayout container;

    /**
     * stubTop and stubBottom are filled from singer_list_stub and song_list_stub. Once a ViewStub
     * inflates, it removes itself from the tree, so these fields keep pointing at the stub, not at
     * what it inflated. For the same reason, calling bind again afterwards can fail unless the
     * inflated view carries the stub's id.
     */
    @NonNull
    public final ViewStub stubTop;

    @NonNull
    public final ViewStub stubBottom;

    @NonNull
    public final TabLayout tabLayout;

    /**
     * An IconFontButton filled from title_text.
     */
    @NonNull
    public final IconFontButton closeButton;

    @NonNull
    public final GridLayout symbolGrid;

    /**
     * Only stores the views. The argument order in bind must match this list exactly, because
     * several parameters share a type and a swap would still compile.
     */
    private KeyboardPanelBinding(@NonNull ConstraintLayout rootView, @NonNull IconFontButton iconButton,
            @NonNull View overlay, @NonNull Barrier barrier, @NonNull Button confirmButton,
            @NonNull Button clearButton, @NonNull Button deleteButton, @NonNull Button spaceButton,
            @NonNull GridLayout candidateGrid, @NonNull Button enterButton,
            @NonNull IconFontButton backButton, @NonNull HandInputDrawingPad drawingPad,
            @NonNull LetterNumberKeyboardView keyboardView, @NonNull View panelTop,
            @NonNull View panelBottom, @NonNull Group group, @NonNull IconFontText iconText,
            @NonNull EditText inputField, @NonNull FrameLayout container, @NonNull ViewStub stubTop,
            @NonNull ViewStub stubBottom, @NonNull TabLayout tabLayout,
            @NonNull IconFontButton closeButton, @NonNull GridLayout symbolGrid) {
        this.rootView = rootView;
        this.iconButton = iconButton;
        this.overlay = overlay;
        this.barrier = barrier;
        this.confirmButton = confirmButton;
        this.clearButton = clearButton;
        this.deleteButton = deleteButton;
        this.spaceButton = spaceButton;
        this.candidateGrid = candidateGrid;
        this.enterButton = enterButton;
        this.backButton = backButton;
        this.drawingPad = drawingPad;
        this.keyboardView = keyboardView;
        this.panelTop = panelTop;
        this.panelBottom = panelBottom;
        this.group = group;
        this.iconText = iconText;
        this.inputField = inputField;
        this.container = container;
        this.stubTop = stubTop;
        this.stubBottom = stubBottom;
        this.tabLayout = tabLayout;
        this.closeButton = closeButton;
        this.symbolGrid = symbolGrid;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, since addView is called on it
     * otherwise.
     */
    @NonNull
    public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the root's layout params
        // from parent while still returning the inflated root. With true, inflate would return
        // parent, and bind would then be handed parent instead of the new root.
        View root = inflater.inflate(R.layout.fragment_second, parent, false);
        if (attachToParent) {
            // The view is attached before bind runs, so if an id is missing the exception is
            // thrown after root is already in parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout with all twenty-three ids below it. Lookups run top to
     * bottom, so with both bksp_btn and tab_layout missing, the message names bksp_btn.
     */
    @NonNull
    public static KeyboardPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Each break jumps past the return to the throw after this block, with id left at the
        // failing lookup.
        missingId: {
            id = R.id.bksp_btn;
            IconFontButton iconButton = ViewBindings.findChildViewById(rootView, id);
            if (iconButton == null) {
                break missingId;
            }

            id = R.id.bottom_line;
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = R.id.button_container;
            // Assigning to a Barrier local casts the found view. A view of another class at
            // button_container throws a ClassCastException here, not the NullPointerException at
            // the end.
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.button_input;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.button_system;
            Button clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = R.id.button_write;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.button_write_popup;
            Button spaceButton = ViewBindings.findChildViewById(rootView, id);
            if (spaceButton == null) {
                break missingId;
            }

            id = R.id.category_view;
            GridLayout candidateGrid = ViewBindings.findChildViewById(rootView, id);
            if (candidateGrid == null) {
                break missingId;
            }

            id = R.id.change_list_btn;
            Button enterButton = ViewBindings.findChildViewById(rootView, id);
            if (enterButton == null) {
                break missingId;
            }

            id = R.id.del_btn;
            IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.draw_pad;
            // The custom HandInputDrawingPad and LetterNumberKeyboardView are cast the same way,
            // so the layout must use those exact classes, or subclasses, at draw_pad and
            // letter_keyboard.
            HandInputDrawingPad drawingPad = ViewBindings.findChildViewById(rootView, id);
            if (drawingPad == null) {
                break missingId;
            }

            id = R.id.letter_keyboard;
            LetterNumberKeyboardView keyboardView = ViewBindings.findChildViewById(rootView, id);
            if (keyboardView == null) {
                break missingId;
            }

            id = R.id.search;
            View panelTop = ViewBindings.findChildViewById(rootView, id);
            if (panelTop == null) {
                break missingId;
            }

            id = R.id.search_bottom_line;
            View panelBottom = ViewBindings.findChildViewById(rootView, id);
            if (panelBottom == null) {
                break missingId;
            }

            id = R.id.search_box_layout;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = R.id.search_icon;
            IconFontText iconText = ViewBindings.findChildViewById(rootView, id);
            if (iconText == null) {
                break missingId;
            }

            id = R.id.search_text;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = R.id.second_video_container;
            // The FrameLayout at second_video_container is only found here; bind adds nothing to
            // it.
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.singer_list_stub;
            ViewStub stubTop = ViewBindings.findChildViewById(rootView, id);
            if (stubTop == null) {
                break missingId;
            }

            id = R.id.song_list_stub;
            ViewStub stubBottom = ViewBindings.findChildViewById(rootView, id);
            if (stubBottom == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.title_text;
            IconFontButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.write_result;
            GridLayout symbolGrid = ViewBindings.findChildViewById(rootView, id);
            if (symbolGrid == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds; a root of another class throws a
            // ClassCastException here.
            return new KeyboardPanelBinding((ConstraintLayout) rootView, iconButton, overlay,
                    barrier, confirmButton, clearButton, deleteButton, spaceButton, candidateGrid,
                    enterButton, backButton, drawingPad, keyboardView, panelTop, panelBottom, group,
                    iconText, inputField, container, stubTop, stubBottom, tabLayout, closeButton,
                    symbolGrid);
        }
        // getResourceName gives the full package:type/entry name of the id that failed, which goes
        // into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
