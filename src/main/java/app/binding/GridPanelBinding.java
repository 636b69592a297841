/*
 * Binds the fragment_first layout. inflate creates the layout, optionally adds it to a parent, and
 * passes it to bind. bind looks up fourteen child views by id and either throws a
 * NullPointerException naming the first missing id or passes them all to the private constructor.
 * The resulting object only holds final references, with the root reachable through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.ForegroundLinearLayout;
import com.pelmezo.ktvplayer.common.TextImageButton;
import com.pelmezo.ktvplayer.common.VerticalTextView;

import androidx.viewbinding.ViewBindings;

public final class GridPanelBinding {
  /**
   * Root of the layout; bind casts it to ConstraintLayout only after all fourteen lookups succeed,
   * so a wrong root type shows up as ClassCastException, not as a missing view.
   */
  private final ConstraintLayout rootView;

  public final Barrier gridBarrier;

  public final GridLayout leftGrid;

  public final GridLayout rightGrid;

  public final VerticalTextView leftVerticalText;

  public final VerticalTextView rightVerticalText;

  public final TextImageButton firstImageButton;

  public final FrameLayout frameLayout;

  public final TextImageButton secondImageButton;

  public final TextImageButton thirdImageButton;

  public final TextImageButton fourthImageButton;

  public final ForegroundLinearLayout leftForegroundLayout;

  public final ForegroundLinearLayout rightForegroundLayout;

  public final TextImageButton fifthImageButton;

  public final TextImageButton sixthImageButton;

  /**
   * Called only from bind with non-null views, so every public field of an instance refers to a
   * view.
   */
  private GridPanelBinding(ConstraintLayout rootView, Barrier gridBarrier,
      GridLayout leftGrid, GridLayout rightGrid,
      VerticalTextView leftVerticalText, VerticalTextView rightVerticalText,
      TextImageButton firstImageButton, FrameLayout frameLayout,
      TextImageButton secondImageButton, TextImageButton thirdImageButton,
      TextImageButton fourthImageButton,
      ForegroundLinearLayout leftForegroundLayout,
      ForegroundLinearLayout rightForegroundLayout,
      TextImageButton fifthImageButton, TextImageButton sixthImageButton) {
    this.rootView = rootView;
    this.gridBarrier = gridBarrier;
    this.leftGrid = leftGrid;
    this.rightGrid = rightGrid;
    this.leftVerticalText = leftVerticalText;
    this.rightVerticalText = rightVerticalText;
    this.firstImageButton = firstImageButton;
    this.frameLayout = frameLayout;
    this.secondImageButton = secondImageButton;
    this.thirdImageButton = thirdImageButton;
    this.fourthImageButton = fourthImageButton;
    this.leftForegroundLayout = leftForegroundLayout;
    this.rightForegroundLayout = rightForegroundLayout;
    this.fifthImageButton = fifthImageButton;
    this.sixthImageButton = sixthImageButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate variant here, so callers always pass a parent argument; it may be null only
   * when attachToParent is false, because addView is called on it otherwise.
   */
  public static GridPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root itself rather than the parent, which
    // bind requires; the parent, if any, still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each id is stored in id before its lookup, so a break leaves id naming the absent view and no
   * later view is looked up. If card_recycleview1 and card_title_2 were both absent, only
   * card_recycleview1 would be reported, because the block stops at the first failure.
   */
  public static GridPanelBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barrier;
      Barrier gridBarrier = ViewBindings.findChildViewById(rootView, id);
      if (gridBarrier == null) {
        break missingId;
      }

      // The generic lookup result is cast to GridLayout on assignment, so a view of another class
      // under this id throws ClassCastException rather than breaking out with the missing-view
      // message.
      id = R.id.card_recycleview1;
      GridLayout leftGrid = ViewBindings.findChildViewById(rootView, id);
      if (leftGrid == null) {
        break missingId;
      }

      id = R.id.card_recycleview2;
      GridLayout rightGrid = ViewBindings.findChildViewById(rootView, id);
      if (rightGrid == null) {
        break missingId;
      }

      id = R.id.card_title_1;
      VerticalTextView leftVerticalText = ViewBindings.findChildViewById(rootView, id);
      if (leftVerticalText == null) {
        break missingId;
      }

      id = R.id.card_title_2;
      VerticalTextView rightVerticalText = ViewBindings.findChildViewById(rootView, id);
      if (rightVerticalText == null) {
        break missingId;
      }

      id = R.id.category_btn;
      TextImageButton firstImageButton = ViewBindings.findChildViewById(rootView, id);
      if (firstImageButton == null) {
        break missingId;
      }

      id = R.id.first_video_container;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.free_btn;
      TextImageButton secondImageButton = ViewBindings.findChildViewById(rootView, id);
      if (secondImageButton == null) {
        break missingId;
      }

      id = R.id.local_btn;
      TextImageButton thirdImageButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdImageButton == null) {
        break missingId;
      }

      id = R.id.rank_btn;
      TextImageButton fourthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthImageButton == null) {
        break missingId;
      }

      // right_layout1 feeds leftForegroundLayout and right_layout2 feeds rightForegroundLayout.
      id = R.id.right_layout1;
      ForegroundLinearLayout leftForegroundLayout =
          ViewBindings.findChildViewById(rootView, id);
      if (leftForegroundLayout == null) {
        break missingId;
      }

      id = R.id.right_layout2;
      ForegroundLinearLayout rightForegroundLayout =
          ViewBindings.findChildViewById(rootView, id);
      if (rightForegroundLayout == null) {
        break missingId;
      }

      id = R.id.singer_btn;
      TextImageButton fifthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthImageButton == null) {
        break missingId;
      }

      id = R.id.song_btn;
      TextImageButton sixthImageButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthImageButton == null) {
        break missingId;
      }

      return new GridPanelBinding((ConstraintLayout) rootView, gridBarrier, leftGrid, rightGrid,
          leftVerticalText, rightVerticalText, firstImageButton, frameLayout, secondImageButton,
          thirdImageButton, fourthImageButton, leftForegroundLayout, rightForegroundLayout,
          fifthImageButton, sixthImageButton);
    }
    // Runs only after a break; getResourceName turns the stored numeric id into a readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
