/*
 * Binds a RelativeLayout-rooted screen made of a GridView, a Flow, an edit field, a text view, six
 * buttons and two nested layouts. bind looks up twelve views by id and stops at the first absent
 * one with a NullPointerException carrying its resource name; otherwise it builds an instance with
 * final fields. bottomLayout is not looked up but is the root itself.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class RelativeListBinding {
  private final RelativeLayout rootView;

  public final Flow flow;

  public final RelativeLayout headerLayout;

  /**
   * Same object as rootView, set from the root in bind rather than found by id.
   */
  public final RelativeLayout bottomLayout;

  public final LinearLayout listLayout;

  public final GridView gridView;

  public final IconFontButton topButton;

  public final EditText searchEdit;

  public final TextView emptyText;

  public final Button leftButton;

  public final Button bottomLeftButton;

  public final Button bottomRightButton;

  public final IconFontButton rightIconButton;

  public final Button submitButton;

  /**
   * Only bind calls this, with every view non-null; rootView and bottomLayout receive the same
   * object.
   */
  private RelativeListBinding(RelativeLayout rootView, IconFontButton topButton,
      Button leftButton, IconFontButton rightIconButton, Button bottomLeftButton,
      Button bottomRightButton, LinearLayout listLayout, RelativeLayout headerLayout,
      GridView gridView, Flow flow, RelativeLayout bottomLayout, EditText searchEdit,
      TextView emptyText, Button submitButton) {
    this.rootView = rootView;

    this.topButton = topButton;
    this.leftButton = leftButton;
    this.rightIconButton = rightIconButton;
    this.bottomLeftButton = bottomLeftButton;
    this.bottomRightButton = bottomRightButton;
    this.submitButton = submitButton;

    this.listLayout = listLayout;

    this.headerLayout = headerLayout;
    this.gridView = gridView;
    this.flow = flow;

    this.bottomLayout = bottomLayout;
    this.searchEdit = searchEdit;

    this.emptyText = emptyText;
  }

  /**
   * Every id here is an integer literal and none comes from R; they are tried in this order, and
   * id holds the one being tried, so a break reports exactly the first view not found and skips
   * the rest.
   */
  public static RelativeListBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = 2131230838;
      IconFontButton topButton = ViewBindings.findChildViewById(rootView, id);
      if (topButton == null) {
        break missingId;
      }

      id = 2131230894;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = 2131230916;
      IconFontButton rightIconButton = ViewBindings.findChildViewById(rootView, id);
      if (rightIconButton == null) {
        break missingId;
      }

      id = 2131230942;
      Button bottomLeftButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomLeftButton == null) {
        break missingId;
      }

      id = 2131230970;
      Button bottomRightButton = ViewBindings.findChildViewById(rootView, id);
      if (bottomRightButton == null) {
        break missingId;
      }

      id = 2131231043;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = 2131231044;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131231054;
      GridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = 2131231061;
      Flow flow = ViewBindings.findChildViewById(rootView, id);
      if (flow == null) {
        break missingId;
      }

      // The cast runs after nine successful lookups; a root that is not a RelativeLayout throws
      // ClassCastException here, before the last three ids are checked.
      RelativeLayout bottomLayout = (RelativeLayout) rootView;

      id = 2131231063;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = 2131231064;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = 2131231391;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new RelativeListBinding((RelativeLayout) rootView, topButton, leftButton,
          rightIconButton, bottomLeftButton, bottomRightButton, listLayout, headerLayout, gridView,
          flow, bottomLayout, searchEdit, emptyText, submitButton);
    }
    // getResourceName maps the stored literal id back to its resource name for the message; if the
    // resources have no entry for that id, the call throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
