/*
 * Binds the video_fullscreen layout, a ConstraintLayout that holds a video container, a lyric
 * line, a song banner, two charge images, a control bar, a side panel, a row of icon buttons, time
 * and progress views, and a score panel with its level texts. It can inflate the layout itself or
 * bind a view built elsewhere. Both paths end in bind, which looks up 27 ids in a fixed order and
 * either returns a complete binding or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.youth.banner.Banner;

import androidx.viewbinding.ViewBindings;

/**
 * Binding of layout video_fullscreen, used by FullscreenPlayerFragment (fullscreen dialog) and by
 * PlayerPresentation (second display). The second group of fields are the names PlayerPresentation
 * uses for the same views.
 */
public final class PlayerActivityBinding {
  /**
   * The inflated or passed-in root, cast to ConstraintLayout by bind and returned by getRoot.
   */
  private final ConstraintLayout root;

  /** video_fullscreen_container */
  public final FrameLayout videoContainer;

  /** lyricLineView */
  public final LyricLineView lyricView;

  /** swiper_view */
  public final Banner songBanner;

  /** charge_image */
  public final ImageView chargeMaskImage;

  /** charge_info_image */
  public final ImageView paymentImage;

  /** control_bar */
  public final LinearLayout controlBar;

  /** order_layout */
  public final LinearLayout sidePanel;

  /** back_btn */
  public final IconFontButton backButton;

  /** order_btn */
  public final IconFontButton orderButton;

  /** next_btn */
  public final IconFontButton nextButton;

  /** track_btn */
  public final IconFontButton trackButton;

  /** play_btn */
  public final IconFontButton playButton;

  /** tuning_btn */
  public final IconFontButton soundButton;

  /** del_btn */
  public final IconFontButton deleteButton;

  /** score_btn */
  public final IconFontButton scoreButton;

  /** btn_go_cast */
  public final IconFontButton castButton;

  /** current_time */
  public final TextView currentTimeText;

  /** duration */
  public final TextView totalTimeText;

  /** video_progress */
  public final ProgressBar progressBar;

  /** score_num_layout */
  public final LinearLayout scorePanel;

  /** score_show_text */
  public final IconFontButton scoreValueView;

  /** score_level_text */
  public final TextView scoreCommentText;

  /** level_sss */
  public final TextView levelSssView;

  /** level_ss */
  public final TextView levelSsView;

  /** level_s */
  public final TextView levelSView;

  /** level_a */
  public final TextView levelAView;

  /** level_b */
  public final TextView levelBView;

  /** Same view as {@link #videoContainer} (PlayerPresentation: holds its preview PlayerView). */
  public final FrameLayout overlayLayout;

  /** Same view as {@link #songBanner}. */
  public final Banner bannerView;

  /** Same view as {@link #songBanner} (PlayerPresentation: now/next marquee). */
  public final Banner marqueeBanner;

  /** Same view as {@link #chargeMaskImage} (PlayerPresentation: full-cover charge mask). */
  public final ImageView coverImage;

  /** Same view as {@link #paymentImage} (PlayerPresentation: payment-info image). */
  public final ImageView avatarImage;

  /**
   * Only bind calls this, and only after every argument was checked non-null, so every field of a
   * binding is non-null.
   */
  private PlayerActivityBinding(ConstraintLayout root, FrameLayout videoContainer,
      LyricLineView lyricView, Banner songBanner, ImageView chargeMaskImage,
      ImageView paymentImage, LinearLayout controlBar, LinearLayout sidePanel,
      IconFontButton backButton, IconFontButton orderButton, IconFontButton nextButton,
      IconFontButton trackButton, IconFontButton playButton, IconFontButton soundButton,
      IconFontButton deleteButton, IconFontButton scoreButton, IconFontButton castButton,
      TextView currentTimeText, TextView totalTimeText, ProgressBar progressBar,
      LinearLayout scorePanel, IconFontButton scoreValueView, TextView scoreCommentText,
      TextView levelSssView, TextView levelSsView, TextView levelSView, TextView levelAView,
      TextView levelBView) {
    this.root = root;
    this.videoContainer = videoContainer;
    this.lyricView = lyricView;
    this.songBanner = songBanner;
    this.chargeMaskImage = chargeMaskImage;
    this.paymentImage = paymentImage;
    this.controlBar = controlBar;
    this.sidePanel = sidePanel;
    this.backButton = backButton;
    this.orderButton = orderButton;
    this.nextButton = nextButton;
    this.trackButton = trackButton;
    this.playButton = playButton;
    this.soundButton = soundButton;
    this.deleteButton = deleteButton;
    this.scoreButton = scoreButton;
    this.castButton = castButton;
    this.currentTimeText = currentTimeText;
    this.totalTimeText = totalTimeText;
    this.progressBar = progressBar;
    this.scorePanel = scorePanel;
    this.scoreValueView = scoreValueView;
    this.scoreCommentText = scoreCommentText;
    this.levelSssView = levelSssView;
    this.levelSsView = levelSsView;
    this.levelSView = levelSView;
    this.levelAView = levelAView;
    this.levelBView = levelBView;
    // These aliases reuse the constructor parameters rather than doing new lookups, which is what
    // makes each one the identical object of its source field. A listener or visibility change
    // made through either name acts on the one view; giving an alias its own lookup would break
    // that.
    this.overlayLayout = videoContainer;
    this.bannerView = songBanner;
    this.marqueeBanner = songBanner;
    this.coverImage = chargeMaskImage;
    this.avatarImage = paymentImage;
  }

  /**
   * Returns the layout root. When inflate was called with attachToRoot false, this view is not yet
   * in any parent, so the caller must attach it.
   */
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout attributes from the XML have no
   * parent to be resolved against. The caller attaches getRoot() itself.
   */
  public static PlayerActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayerActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToRoot) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters from parent
    // without adding the view. The add below then happens only on request, and bind always
    // receives the layout root rather than parent.
    View root = inflater.inflate(R.layout.video_fullscreen, parent, false);
    // attachToRoot true needs a non-null parent. With the one-argument inflate this branch never
    // runs, because that overload passes false.
    if (attachToRoot) {
      parent.addView(root);
    }
    // bind throws if the layout lacks any of the 27 ids, so any inflate call that returns gives a
    // full binding.
    return bind(root);
  }

  /**
   * Works on any view tree. rootView must be a ConstraintLayout and must contain all 27 ids below
   * it, or an exception is thrown.
   */
  public static PlayerActivityBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step sets id before its lookup, so at a break id names the lookup that just failed.
      // The same pattern repeats for every view below.
      id = R.id.video_fullscreen_container;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.lyricLineView;
      LyricLineView lyricView = ViewBindings.findChildViewById(rootView, id);
      if (lyricView == null) {
        break missingId;
      }

      // songBanner is the only lookup that feeds three fields: itself, bannerView and
      // marqueeBanner.
      id = R.id.swiper_view;
      Banner songBanner = ViewBindings.findChildViewById(rootView, id);
      if (songBanner == null) {
        break missingId;
      }

      // charge_image and charge_info_image are separate ids. Each backs one ImageView field and
      // one alias.
      id = R.id.charge_image;
      ImageView chargeMaskImage = ViewBindings.findChildViewById(rootView, id);
      if (chargeMaskImage == null) {
        break missingId;
      }

      id = R.id.charge_info_image;
      ImageView paymentImage = ViewBindings.findChildViewById(rootView, id);
      if (paymentImage == null) {
        break missingId;
      }

      id = R.id.control_bar;
      LinearLayout controlBar = ViewBindings.findChildViewById(rootView, id);
      if (controlBar == null) {
        break missingId;
      }

      id = R.id.order_layout;
      LinearLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
      if (sidePanel == null) {
        break missingId;
      }

      // back_btn through btn_go_cast are nine IconFontButton lookups. Their order only matters for
      // deciding which id is reported when several are missing.
      id = R.id.back_btn;
      IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.order_btn;
      IconFontButton orderButton = ViewBindings.findChildViewById(rootView, id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.next_btn;
      IconFontButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.track_btn;
      IconFontButton trackButton = ViewBindings.findChildViewById(rootView, id);
      if (trackButton == null) {
        break missingId;
      }

      id = R.id.play_btn;
      IconFontButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      // tuning_btn fills soundButton, and del_btn, next, fills deleteButton.
      id = R.id.tuning_btn;
      IconFontButton soundButton = ViewBindings.findChildViewById(rootView, id);
      if (soundButton == null) {
        break missingId;
      }

      id = R.id.del_btn;
      IconFontButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.score_btn;
      IconFontButton scoreButton = ViewBindings.findChildViewById(rootView, id);
      if (scoreButton == null) {
        break missingId;
      }

      id = R.id.btn_go_cast;
      IconFontButton castButton = ViewBindings.findChildViewById(rootView, id);
      if (castButton == null) {
        break missingId;
      }

      // current_time and duration are plain TextViews, and video_progress is a ProgressBar. The
      // lookup does not check the class, so a view of another type under one of these ids fails at
      // the assignment with ClassCastException rather than with the missing-view error.
      id = R.id.current_time;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
      if (totalTimeText == null) {
        break missingId;
      }

      id = R.id.video_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.score_num_layout;
      LinearLayout scorePanel = ViewBindings.findChildViewById(rootView, id);
      if (scorePanel == null) {
        break missingId;
      }

      // score_show_text is typed as IconFontButton, not TextView, so the layout must declare that
      // class for it.
      id = R.id.score_show_text;
      IconFontButton scoreValueView = ViewBindings.findChildViewById(rootView, id);
      if (scoreValueView == null) {
        break missingId;
      }

      id = R.id.score_level_text;
      TextView scoreCommentText = ViewBindings.findChildViewById(rootView, id);
      if (scoreCommentText == null) {
        break missingId;
      }

      // The five level_* texts are looked up from level_sss down to level_b, and level_b is the
      // last required view.
      id = R.id.level_sss;
      TextView levelSssView = ViewBindings.findChildViewById(rootView, id);
      if (levelSssView == null) {
        break missingId;
      }

      id = R.id.level_ss;
      TextView levelSsView = ViewBindings.findChildViewById(rootView, id);
      if (levelSsView == null) {
        break missingId;
      }

      id = R.id.level_s;
      TextView levelSView = ViewBindings.findChildViewById(rootView, id);
      if (levelSView == null) {
        break missingId;
      }

      id = R.id.level_a;
      TextView levelAView = ViewBindings.findChildViewById(rootView, id);
      if (levelAView == null) {
        break missingId;
      }

      id = R.id.level_b;
      TextView levelBView = ViewBindings.findChildViewById(rootView, id);
      if (levelBView == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The cast then throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new PlayerActivityBinding((ConstraintLayout) rootView,
          videoContainer, lyricView, songBanner, chargeMaskImage, paymentImage, controlBar,
          sidePanel, backButton, orderButton, nextButton, trackButton, playButton,
          soundButton, deleteButton, scoreButton, castButton, currentTimeText,
          totalTimeText, progressBar, scorePanel, scoreValueView, scoreCommentText,
          levelSssView, levelSsView, levelSView, levelAView, levelBView);
    }
    // Example: if the layout lacks only btn_go_cast, 15 lookups succeed first. id then holds
    // R.id.btn_go_cast, and the message ends with its resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
