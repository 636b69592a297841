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

    @NonNull
    public final View overlay;

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final Button clearButton;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final Button spaceButton;

    @NonNull
    public final GridLayout candidateGrid;

    @NonNull
    public final Button enterButton;

    @NonNull
    public final IconFontButton backButton;

    @NonNull
    public final HandInputDrawingPad drawingPad;

    @NonNull
    public final LetterNumberKeyboardView keyboardView;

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

    @NonNull
    public final ViewStub stubTop;

    @NonNull
    public final ViewStub stubBottom;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final IconFontButton closeButton;

    @NonNull
    public final GridLayout symbolGrid;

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

    @NonNull
    public static KeyboardPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(2131427388, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KeyboardPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        missingId: {
            id = 2131230838;
            IconFontButton iconButton = ViewBindings.findChildViewById(rootView, id);
            if (iconButton == null) {
                break missingId;
            }

            id = 2131230841;
            View overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = 2131230848;
            Barrier barrier = ViewBindings.findChildViewById(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = 2131230849;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = 2131230850;
            Button clearButton = ViewBindings.findChildViewById(rootView, id);
            if (clearButton == null) {
                break missingId;
            }

            id = 2131230851;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = 2131230852;
            Button spaceButton = ViewBindings.findChildViewById(rootView, id);
            if (spaceButton == null) {
                break missingId;
            }

            id = 2131230865;
            GridLayout candidateGrid = ViewBindings.findChildViewById(rootView, id);
            if (candidateGrid == null) {
                break missingId;
            }

            id = 2131230875;
            Button enterButton = ViewBindings.findChildViewById(rootView, id);
            if (enterButton == null) {
                break missingId;
            }

            id = 2131230916;
            IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = 2131230953;
            HandInputDrawingPad drawingPad = ViewBindings.findChildViewById(rootView, id);
            if (drawingPad == null) {
                break missingId;
            }

            id = 2131231053;
            LetterNumberKeyboardView keyboardView = ViewBindings.findChildViewById(rootView, id);
            if (keyboardView == null) {
                break missingId;
            }

            id = 2131231278;
            View panelTop = ViewBindings.findChildViewById(rootView, id);
            if (panelTop == null) {
                break missingId;
            }

            id = 2131231282;
            View panelBottom = ViewBindings.findChildViewById(rootView, id);
            if (panelBottom == null) {
                break missingId;
            }

            id = 2131231284;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = 2131231289;
            IconFontText iconText = ViewBindings.findChildViewById(rootView, id);
            if (iconText == null) {
                break missingId;
            }

            id = 2131231293;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = 2131231308;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = 2131231331;
            ViewStub stubTop = ViewBindings.findChildViewById(rootView, id);
            if (stubTop == null) {
                break missingId;
            }

            id = 2131231352;
            ViewStub stubBottom = ViewBindings.findChildViewById(rootView, id);
            if (stubBottom == null) {
                break missingId;
            }

            id = 2131231396;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = 2131231450;
            IconFontButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = 2131231508;
            GridLayout symbolGrid = ViewBindings.findChildViewById(rootView, id);
            if (symbolGrid == null) {
                break missingId;
            }

            return new KeyboardPanelBinding((ConstraintLayout) rootView, iconButton, overlay,
                    barrier, confirmButton, clearButton, deleteButton, spaceButton, candidateGrid,
                    enterButton, backButton, drawingPad, keyboardView, panelTop, panelBottom, group,
                    iconText, inputField, container, stubTop, stubBottom, tabLayout, closeButton,
                    symbolGrid);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
