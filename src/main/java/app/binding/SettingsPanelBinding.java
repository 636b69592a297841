/*
 * Binds a ConstraintLayout settings screen to twenty public final fields: buttons, check boxes,
 * their LinearLayout rows, TextView labels, and the root itself. bind finds nineteen children by
 * id in a fixed order and throws on the first one that is absent. contentLayout is the exception:
 * it is not looked up but is the root view cast to ConstraintLayout, and so it is the public way
 * to reach the root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

/**
 * 视图绑定
 */
public final class SettingsPanelBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from check_update.
     */
    @NonNull
    public final Button cancelButton;

    /**
     * autoSaveCheck, firstRow and firstLabel come from del_song_checkbox, del_song_layout and
     * del_song_text.
     */
    @NonNull
    public final CheckBox autoSaveCheck;

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final TextView firstLabel;

    /**
     * secondRow and secondLabel come from dns_layout and dns_text; no check box is bound for this
     * row.
     */
    @NonNull
    public final LinearLayout secondRow;

    @NonNull
    public final TextView secondLabel;

    /**
     * Filled from license; resetButton below comes from privacy_btn.
     */
    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final Button resetButton;

    /**
     * soundCheck, soundRow and soundLabel come from qr_set_checkbox, qr_set_layout and
     * qr_set_text.
     */
    @NonNull
    public final CheckBox soundCheck;

    @NonNull
    public final LinearLayout soundRow;

    @NonNull
    public final TextView soundLabel;

    /**
     * vibrateCheck, vibrateRow and vibrateLabel come from score_checkbox, score_layout and
     * score_text.
     */
    @NonNull
    public final CheckBox vibrateCheck;

    @NonNull
    public final LinearLayout vibrateRow;

    @NonNull
    public final TextView vibrateLabel;

    /**
     * Filled from set_dns.
     */
    @NonNull
    public final Button saveButton;

    /**
     * The same object as the root passed to bind, not a separate child view.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * helpButton, testButton, footerText and closeButton come from system_set, user_btn, version
     * and voice_btn.
     */
    @NonNull
    public final Button helpButton;

    @NonNull
    public final Button testButton;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final Button closeButton;

    /**
     * Only stores the views. The argument order in bind must match this list, because many
     * parameters share a type and a swapped pair would still compile.
     */
    private SettingsPanelBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
            @NonNull CheckBox autoSaveCheck, @NonNull LinearLayout firstRow,
            @NonNull TextView firstLabel, @NonNull LinearLayout secondRow,
            @NonNull TextView secondLabel, @NonNull TextView thirdLabel,
            @NonNull Button resetButton, @NonNull CheckBox soundCheck,
            @NonNull LinearLayout soundRow, @NonNull TextView soundLabel,
            @NonNull CheckBox vibrateCheck, @NonNull LinearLayout vibrateRow,
            @NonNull TextView vibrateLabel, @NonNull Button saveButton,
            @NonNull ConstraintLayout contentLayout, @NonNull Button helpButton,
            @NonNull Button testButton, @NonNull TextView footerText,
            @NonNull Button closeButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.autoSaveCheck = autoSaveCheck;
        this.firstRow = firstRow;
        this.firstLabel = firstLabel;
        this.secondRow = secondRow;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.resetButton = resetButton;
        this.soundCheck = soundCheck;
        this.soundRow = soundRow;
        this.soundLabel = soundLabel;
        this.vibrateCheck = vibrateCheck;
        this.vibrateRow = vibrateRow;
        this.vibrateLabel = vibrateLabel;
        this.saveButton = saveButton;
        this.contentLayout = contentLayout;
        this.helpButton = helpButton;
        this.testButton = testButton;
        this.footerText = footerText;
        this.closeButton = closeButton;
    }

    /**
     * rootView must be a ConstraintLayout. Lookups run top to bottom, so with both check_update
     * and voice_btn missing, the message names check_update.
     */
    @NonNull
    public static SettingsPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Every break skips the return and lands on the throw below, with id holding the lookup
        // that failed.
        missingId: {
            id = R.id.check_update;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.del_song_checkbox;
            CheckBox autoSaveCheck = ViewBindings.findChildViewById(rootView, id);
            if (autoSaveCheck == null) {
                break missingId;
            }

            id = R.id.del_song_layout;
            LinearLayout firstRow = ViewBindings.findChildViewById(rootView, id);
            if (firstRow == null) {
                break missingId;
            }

            id = R.id.del_song_text;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            id = R.id.dns_layout;
            LinearLayout secondRow = ViewBindings.findChildViewById(rootView, id);
            if (secondRow == null) {
                break missingId;
            }

            id = R.id.dns_text;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.license;
            TextView thirdLabel = ViewBindings.findChildViewById(rootView, id);
            if (thirdLabel == null) {
                break missingId;
            }

            id = R.id.privacy_btn;
            Button resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.qr_set_checkbox;
            CheckBox soundCheck = ViewBindings.findChildViewById(rootView, id);
            if (soundCheck == null) {
                break missingId;
            }

            id = R.id.qr_set_layout;
            LinearLayout soundRow = ViewBindings.findChildViewById(rootView, id);
            if (soundRow == null) {
                break missingId;
            }

            id = R.id.qr_set_text;
            TextView soundLabel = ViewBindings.findChildViewById(rootView, id);
            if (soundLabel == null) {
                break missingId;
            }

            id = R.id.score_checkbox;
            CheckBox vibrateCheck = ViewBindings.findChildViewById(rootView, id);
            if (vibrateCheck == null) {
                break missingId;
            }

            id = R.id.score_layout;
            LinearLayout vibrateRow = ViewBindings.findChildViewById(rootView, id);
            if (vibrateRow == null) {
                break missingId;
            }

            id = R.id.score_text;
            TextView vibrateLabel = ViewBindings.findChildViewById(rootView, id);
            if (vibrateLabel == null) {
                break missingId;
            }

            id = R.id.set_dns;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // This cast sits between the lookups. A root that is not a ConstraintLayout throws a
            // ClassCastException here, before system_set, user_btn, version and voice_btn are
            // checked. A missing id earlier in the list still raises the NullPointerException
            // first.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.system_set;
            Button helpButton = ViewBindings.findChildViewById(rootView, id);
            if (helpButton == null) {
                break missingId;
            }

            id = R.id.user_btn;
            Button testButton = ViewBindings.findChildViewById(rootView, id);
            if (testButton == null) {
                break missingId;
            }

            id = R.id.version;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = R.id.voice_btn;
            Button closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // rootView is cast again for the root argument; it is the same object as
            // contentLayout.
            return new SettingsPanelBinding((ConstraintLayout) rootView, cancelButton,
                    autoSaveCheck, firstRow, firstLabel, secondRow, secondLabel, thirdLabel,
                    resetButton, soundCheck, soundRow, soundLabel, vibrateCheck, vibrateRow,
                    vibrateLabel, saveButton, contentLayout, helpButton, testButton, footerText,
                    closeButton);
        }
        // getResourceName turns the failing id into its full package:type/entry name; if voice_btn
        // alone were missing, that name would end in voice_btn.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so a settings binding is never handed out with an
        // unset field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
