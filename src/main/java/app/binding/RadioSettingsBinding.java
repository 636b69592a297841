/*
 * Gathers the views of a settings form: six radio buttons, a radio group, a text input and two
 * buttons. bind is the only entry point, so a caller inflates the layout elsewhere and passes its
 * root. bind looks up ten views by id in a fixed order and throws a NullPointerException naming
 * the first missing id; otherwise it builds an instance whose final fields hold them all.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.pelmezo.ktvplayer.R;

public final class RadioSettingsBinding {
  private final ConstraintLayout rootView;

  public final RadioButton option1;

  public final RadioButton option2;

  public final RadioButton option3;

  public final RadioButton option4;

  public final RadioButton option5;

  public final RadioButton option6;

  public final EditText inputEdit;

  public final RadioGroup optionGroup;

  public final Button leftButton;

  public final Button rightButton;

  private RadioSettingsBinding(ConstraintLayout rootView, RadioButton option1,
      RadioButton option2, RadioButton option3, RadioButton option4,
      RadioButton option5, RadioButton option6, EditText inputEdit,
      RadioGroup optionGroup, Button leftButton, Button rightButton) {
    this.rootView = rootView;
    this.option1 = option1;
    this.option2 = option2;
    this.option3 = option3;
    this.option4 = option4;
    this.option5 = option5;
    this.option6 = option6;
    this.inputEdit = inputEdit;
    this.optionGroup = optionGroup;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
  }

  /**
   * Lookups run in the order cancel_btn, confirm_btn, dns_input, dns_radio_group, then the six
   * radio ids. id holds the id being tried, so after a break it names the first absent view and
   * the remaining ids are never tried.
   */
  public static RadioSettingsBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // leftButton takes the view with id cancel_btn and rightButton the one with confirm_btn.
      id = R.id.cancel_btn;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.dns_input;
      EditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.dns_radio_group;
      RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
      if (optionGroup == null) {
        break missingId;
      }

      // The options are numbered in the order their ids are looked up; for example option2 holds
      // radio_custom and option3 holds radio_default.
      id = R.id.radio_baidu;
      RadioButton option1 = ViewBindings.findChildViewById(rootView, id);
      if (option1 == null) {
        break missingId;
      }

      id = R.id.radio_custom;
      RadioButton option2 = ViewBindings.findChildViewById(rootView, id);
      if (option2 == null) {
        break missingId;
      }

      id = R.id.radio_default;
      RadioButton option3 = ViewBindings.findChildViewById(rootView, id);
      if (option3 == null) {
        break missingId;
      }

      id = R.id.radio_google;
      RadioButton option4 = ViewBindings.findChildViewById(rootView, id);
      if (option4 == null) {
        break missingId;
      }

      id = R.id.radio_telecom;
      RadioButton option5 = ViewBindings.findChildViewById(rootView, id);
      if (option5 == null) {
        break missingId;
      }

      id = R.id.radio_tencent;
      RadioButton option6 = ViewBindings.findChildViewById(rootView, id);
      if (option6 == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned views; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new RadioSettingsBinding((ConstraintLayout) rootView, option1, option2, option3,
          option4, option5, option6, inputEdit, optionGroup, leftButton, rightButton);
    }
    // getResourceName produces a readable name for the stored id, which becomes the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
