/*
 * Holds direct references to the views of the activity_main layout so callers reach them without
 * repeated lookups. A caller either lets inflate create the layout, optionally adding it to a
 * parent, or passes an existing root to bind. Both paths end in bind, which looks up twenty views
 * by id in a fixed order. If one is absent it throws a NullPointerException naming the first id it
 * could not find; otherwise it hands every view to the private constructor, whose final fields are
 * set once and never change.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.IconFontText;

import androidx.viewbinding.ViewBindings;

public final class ConstraintPanelBinding {
  /**
   * The inflated or supplied root, exposed through getRoot; bind casts it to ConstraintLayout, so
   * a root of another type fails with ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final Button cancelButton;

  public final Button closeButton;

  public final Button confirmButton;

  public final LinearLayout contentLayout;

  /**
   * Refers to the same object as rootView, not to a child found by id.
   */
  public final ConstraintLayout constraintLayout;

  public final TextView titleText;

  public final IconFontButton backButton;

  public final Barrier barrier;

  public final IconFontText lyricText;

  public final IconFontButton playButton;

  public final IconFontButton nextButton;

  public final IconFontButton previousButton;

  public final IconFontButton effectButton;

  public final IconFontButton volumeButton;

  public final IconFontButton pitchButton;

  public final IconFontButton tempoButton;

  public final FrameLayout frameLayout;

  public final ImageView imageView;

  public final TextView subtitleText;

  public final Button firstButton;

  public final Button secondButton;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so no public field of a
   * constructed binding is null.
   */
  private ConstraintPanelBinding(ConstraintLayout rootView,
      Button cancelButton, Button closeButton, Button confirmButton,
      LinearLayout contentLayout, ConstraintLayout constraintLayout, TextView titleText,
      IconFontButton backButton, Barrier barrier, IconFontText lyricText,
      IconFontButton playButton, IconFontButton nextButton,
      IconFontButton previousButton, IconFontButton effectButton,
      IconFontButton volumeButton, IconFontButton pitchButton,
      IconFontButton tempoButton, FrameLayout frameLayout,
      ImageView imageView, TextView subtitleText, Button firstButton, Button secondButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.contentLayout = contentLayout;
    this.constraintLayout = constraintLayout;
    this.titleText = titleText;
    this.backButton = backButton;
    this.barrier = barrier;
    this.lyricText = lyricText;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.effectButton = effectButton;
    this.volumeButton = volumeButton;
    this.pitchButton = pitchButton;
    this.tempoButton = tempoButton;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.subtitleText = subtitleText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  public static ConstraintPanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because addView is then called on it;
   * with false it may be null and, when given, only supplies layout parameters to the inflated
   * root.
   */
  public static ConstraintPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, which
    // is what bind needs; attaching is then done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored in id before its lookup, so when a lookup returns null the break leaves id
   * holding exactly that missing id for the message below. For example, if back_btn is present but
   * barrier is absent, the block ends at the second check, the exception names the barrier id, and
   * no later view is looked up.
   */
  public static ConstraintPanelBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.back_btn;
      IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.buttons_flow;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The cast runs after three lookups have succeeded; a root that is not a ConstraintLayout
      // throws ClassCastException here instead of the missing-view exception.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.download_progress;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.favorite_btn;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.history_btn;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.home_btn;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.like_btn;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.logo_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.next_btn;
      // Fields do not follow the ids' names: playButton receives next_btn, nextButton receives
      // order_btn and previousButton receives play_btn, so callers must go by the field.
      IconFontButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.order_btn;
      IconFontButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.play_btn;
      IconFontButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.power_off;
      IconFontText lyricText = ViewBindings.findChildViewById(rootView, id);
      if (lyricText == null) {
        break missingId;
      }

      id = R.id.reset_btn;
      IconFontButton volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      id = R.id.set_btn;
      IconFontButton pitchButton = ViewBindings.findChildViewById(rootView, id);
      if (pitchButton == null) {
        break missingId;
      }

      id = R.id.track_btn;
      IconFontButton tempoButton = ViewBindings.findChildViewById(rootView, id);
      if (tempoButton == null) {
        break missingId;
      }

      id = R.id.tuning_btn;
      IconFontButton effectButton = ViewBindings.findChildViewById(rootView, id);
      if (effectButton == null) {
        break missingId;
      }

      id = R.id.video_container;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.vip_btn;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the root is passed twice, once as rootView
      // and once as constraintLayout.
      return new ConstraintPanelBinding((ConstraintLayout) rootView, cancelButton, closeButton,
          confirmButton, contentLayout, constraintLayout, titleText, backButton, barrier, lyricText,
          playButton, nextButton, previousButton, effectButton, volumeButton, pitchButton,
          tempoButton, frameLayout, imageView, subtitleText, firstButton, secondButton);
    }
    // Runs only after a break; getResourceName turns the numeric id into its package:type/entry
    // form, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
