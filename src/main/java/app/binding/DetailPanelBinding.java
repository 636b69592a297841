/*
 * Collects the views of a RelativeLayout panel into public final fields, so callers reach each
 * child without searching for it again. bind looks up twenty-two child ids in a fixed order and
 * stops at the first one that is absent. Only when every lookup succeeds does it cast the root and
 * pass everything to the private constructor. getRoot returns that root. Any failure comes out of
 * bind as an exception, so a binding that exists has every field set.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

/**
 * 视图绑定
 */
public final class DetailPanelBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView avatarImage;

    /**
     * Filled from id calories_text. In the same way titleText comes from desc_text, logoImage from
     * qrcode_image, priceText from rank_text, dateText from score_level_text and statusText from
     * score_result_text.
     */
    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView statusText;

    /**
     * Typed as plain View, so any view class placed at split_line passes the assignment in bind
     * without a ClassCastException.
     */
    @NonNull
    public final View separator;

    /**
     * row1 to row6 come from star_layout1, star_layout11, star_layout2, star_layout22,
     * star_layout3 and star_layout33, in that order. So row2 is star_layout11, and row3 is
     * star_layout2.
     */
    @NonNull
    public final LinearLayout row1;

    @NonNull
    public final LinearLayout row2;

    @NonNull
    public final LinearLayout row3;

    @NonNull
    public final LinearLayout row4;

    @NonNull
    public final LinearLayout row5;

    @NonNull
    public final LinearLayout row6;

    /**
     * label1 to label3 come from text_view1 to text_view3, and label4 comes from text_view33.
     * label5 to label8 then take text_view4 to text_view7, so each of them sits one number above
     * its id.
     */
    @NonNull
    public final TextView label1;

    @NonNull
    public final TextView label2;

    @NonNull
    public final TextView label3;

    @NonNull
    public final TextView label4;

    @NonNull
    public final TextView label5;

    @NonNull
    public final TextView label6;

    @NonNull
    public final TextView label7;

    @NonNull
    public final TextView label8;

    /**
     * Only stores the views; bind has already rejected every null before calling it. The argument
     * order in bind must match this list exactly, because many parameters share a type and a
     * swapped pair would still compile.
     */
    private DetailPanelBinding(@NonNull RelativeLayout rootView, @NonNull ImageView avatarImage,
            @NonNull TextView nameText, @NonNull TextView titleText, @NonNull ImageView logoImage,
            @NonNull TextView priceText, @NonNull TextView dateText, @NonNull TextView statusText,
            @NonNull View separator, @NonNull LinearLayout row1, @NonNull LinearLayout row2,
            @NonNull LinearLayout row3, @NonNull LinearLayout row4, @NonNull LinearLayout row5,
            @NonNull LinearLayout row6, @NonNull TextView label1, @NonNull TextView label2,
            @NonNull TextView label3, @NonNull TextView label4, @NonNull TextView label5,
            @NonNull TextView label6, @NonNull TextView label7, @NonNull TextView label8) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.titleText = titleText;
        this.logoImage = logoImage;
        this.priceText = priceText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.separator = separator;
        this.row1 = row1;
        this.row2 = row2;
        this.row3 = row3;
        this.row4 = row4;
        this.row5 = row5;
        this.row6 = row6;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.label4 = label4;
        this.label5 = label5;
        this.label6 = label6;
        this.label7 = label7;
        this.label8 = label8;
    }

    /**
     * Returns the same object that bind received, cast to RelativeLayout there.
     */
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be a RelativeLayout with all twenty-two ids somewhere below it, or bind
     * throws. Lookups run in the order written, so when several ids are absent the message names
     * only the first; with both avatar and split_line missing, it reports avatar.
     */
    @NonNull
    public static DetailPanelBinding bind(@NonNull View rootView) {
        // id holds the view being looked up, so a missing one can be named in the error.
        int id;
        // Every break leaves this labeled block and skips the return. Reaching the code after the
        // block therefore always means a lookup came back null.
        missingId: {
            id = R.id.avatar;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.calories_text;
            // The generic lookup result is cast to the type of the local it is assigned to. A view
            // of another class under this id throws a ClassCastException on this line, not the
            // NullPointerException at the end.
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.desc_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.qrcode_image;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.rank_text;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.score_level_text;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.score_result_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.split_line;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            // The six row lookups alternate single and doubled suffixes, which is why the row
            // numbers and id numbers do not line up.
            id = R.id.star_layout1;
            LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
            if (row1 == null) {
                break missingId;
            }

            id = R.id.star_layout11;
            LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
            if (row2 == null) {
                break missingId;
            }

            id = R.id.star_layout2;
            LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
            if (row3 == null) {
                break missingId;
            }

            id = R.id.star_layout22;
            LinearLayout row4 = ViewBindings.findChildViewById(rootView, id);
            if (row4 == null) {
                break missingId;
            }

            id = R.id.star_layout3;
            LinearLayout row5 = ViewBindings.findChildViewById(rootView, id);
            if (row5 == null) {
                break missingId;
            }

            id = R.id.star_layout33;
            LinearLayout row6 = ViewBindings.findChildViewById(rootView, id);
            if (row6 == null) {
                break missingId;
            }

            id = R.id.text_view1;
            TextView label1 = ViewBindings.findChildViewById(rootView, id);
            if (label1 == null) {
                break missingId;
            }

            id = R.id.text_view2;
            TextView label2 = ViewBindings.findChildViewById(rootView, id);
            if (label2 == null) {
                break missingId;
            }

            id = R.id.text_view3;
            TextView label3 = ViewBindings.findChildViewById(rootView, id);
            if (label3 == null) {
                break missingId;
            }

            // text_view33 is checked between text_view3 and text_view4, so if both it and
            // text_view4 are missing, the message names text_view33.
            id = R.id.text_view33;
            TextView label4 = ViewBindings.findChildViewById(rootView, id);
            if (label4 == null) {
                break missingId;
            }

            id = R.id.text_view4;
            TextView label5 = ViewBindings.findChildViewById(rootView, id);
            if (label5 == null) {
                break missingId;
            }

            id = R.id.text_view5;
            TextView label6 = ViewBindings.findChildViewById(rootView, id);
            if (label6 == null) {
                break missingId;
            }

            id = R.id.text_view6;
            TextView label7 = ViewBindings.findChildViewById(rootView, id);
            if (label7 == null) {
                break missingId;
            }

            id = R.id.text_view7;
            TextView label8 = ViewBindings.findChildViewById(rootView, id);
            if (label8 == null) {
                break missingId;
            }

            // The cast runs only after all lookups succeed. A root that is not a RelativeLayout
            // then throws a ClassCastException even though every child was found.
            return new DetailPanelBinding((RelativeLayout) rootView, avatarImage, nameText,
                    titleText, logoImage, priceText, dateText, statusText, separator, row1, row2,
                    row3, row4, row5, row6, label1, label2, label3, label4, label5, label6, label7,
                    label8);
        }
        // getResourceName turns the failing id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, rather than returning null, means callers never receive a partly bound
        // panel.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
