/*
 * Binds a RelativeLayout-rooted screen holding a barrier, three icon texts, a header, labels,
 * lines, five detail texts, two linear layouts and two buttons. bind looks up twenty views by id
 * in a fixed order and stops at the first absent one with a NullPointerException whose message
 * carries that id's resource name. When all are present it casts the root and hands everything to
 * the private constructor, whose final fields then never change. There is no inflate here, so the
 * caller supplies an already inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;

import com.pelmezo.ktvplayer.common.IconFontText;
import com.pelmezo.ktvplayer.R;

import androidx.viewbinding.ViewBindings;

public final class RelativeInfoBinding {
  private final RelativeLayout rootView;

  public final TextView headerText;

  public final Barrier infoBarrier;

  public final IconFontText leftIcon;

  public final TextView label1;

  public final TextView label2;

  public final TextView label3;

  public final TextView label4;

  public final IconFontText centerIcon;

  public final IconFontText rightIcon;

  public final TextView detail1Text;

  public final TextView detail3Text;

  public final TextView detail4Text;

  public final TextView detail5Text;

  public final LinearLayout detailLayout;

  public final TextView detail2Text;

  public final LinearLayout footerLayout;

  public final Button footerButton;

  public final Button actionButton;

  public final TextView line1Text;

  public final TextView line2Text;

  /**
   * Parameter order matches the call in bind, not the field declarations; assignments are grouped
   * by kind, but each parameter goes to the field of the same name.
   */
  private RelativeInfoBinding(RelativeLayout rootView, Barrier infoBarrier,
      Button actionButton, TextView headerText, IconFontText leftIcon,
      IconFontText centerIcon, IconFontText rightIcon, TextView label1, TextView label2,
      TextView label3, TextView label4, TextView line1Text, TextView line2Text,
      LinearLayout detailLayout, TextView detail1Text, TextView detail2Text,
      TextView detail3Text, TextView detail4Text, TextView detail5Text,
      LinearLayout footerLayout, Button footerButton) {
    this.rootView = rootView;

    this.actionButton = actionButton;
    this.footerButton = footerButton;

    this.infoBarrier = infoBarrier;

    this.leftIcon = leftIcon;
    this.centerIcon = centerIcon;
    this.rightIcon = rightIcon;

    this.headerText = headerText;
    this.label1 = label1;
    this.line1Text = line1Text;
    this.label2 = label2;
    this.line2Text = line2Text;
    this.label3 = label3;
    this.label4 = label4;

    this.detailLayout = detailLayout;
    this.detail1Text = detail1Text;
    this.detail2Text = detail2Text;
    this.detail3Text = detail3Text;
    this.detail4Text = detail4Text;
    this.detail5Text = detail5Text;

    this.footerLayout = footerLayout;
  }

  /**
   * Most ids here are integer literals rather than R.id constants, so nothing in this class ties
   * them to resource names; the exception message, built through getResourceName, is what tells
   * which view failed.
   */
  public static RelativeInfoBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = 2131230825;
      Barrier infoBarrier = ViewBindings.findChildViewById(rootView, id);
      if (infoBarrier == null) {
        break missingId;
      }

      id = 2131230970;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = 2131230971;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = 2131231017;
      IconFontText leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = 2131231018;
      IconFontText centerIcon = ViewBindings.findChildViewById(rootView, id);
      if (centerIcon == null) {
        break missingId;
      }

      id = 2131231019;
      IconFontText rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      // label1 through label4 take four literal ids in turn; a missing one stops the scan before
      // the rest are tried.
      id = 2131231021;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = 2131231022;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = 2131231023;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = 2131231024;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      // One of the two lookups that use an R.id constant; it sits between literal ids in the
      // sequence and, like them, breaks out with id set to it when absent.
      id = R.id.line1;
      TextView line1Text = ViewBindings.findChildViewById(rootView, id);
      if (line1Text == null) {
        break missingId;
      }

      id = 2131231068;
      TextView line2Text = ViewBindings.findChildViewById(rootView, id);
      if (line2Text == null) {
        break missingId;
      }

      id = 2131231070;
      LinearLayout detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = 2131231071;
      TextView detail1Text = ViewBindings.findChildViewById(rootView, id);
      if (detail1Text == null) {
        break missingId;
      }

      id = 2131231072;
      TextView detail2Text = ViewBindings.findChildViewById(rootView, id);
      if (detail2Text == null) {
        break missingId;
      }

      // detail3Text, detail4Text and detail5Text are taken in that order, the middle one through
      // R.id.text2.
      id = 2131231412;
      TextView detail3Text = ViewBindings.findChildViewById(rootView, id);
      if (detail3Text == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView detail4Text = ViewBindings.findChildViewById(rootView, id);
      if (detail4Text == null) {
        break missingId;
      }

      id = 2131231414;
      TextView detail5Text = ViewBindings.findChildViewById(rootView, id);
      if (detail5Text == null) {
        break missingId;
      }

      id = 2131231423;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = 2131231492;
      Button footerButton = ViewBindings.findChildViewById(rootView, id);
      if (footerButton == null) {
        break missingId;
      }

      // Constructed only after all twenty lookups returned views; the cast to RelativeLayout fails
      // with ClassCastException if the root has another type.
      return new RelativeInfoBinding((RelativeLayout) rootView, infoBarrier, actionButton,
          headerText, leftIcon, centerIcon, rightIcon, label1, label2, label3, label4, line1Text,
          line2Text, detailLayout, detail1Text, detail2Text, detail3Text, detail4Text, detail5Text,
          footerLayout, footerButton);
    }
    // The stored id, literal or from R, is turned into its resource name so the message names the
    // view; an id the resources do not know makes getResourceName throw
    // Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
