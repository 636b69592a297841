package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.youth.banner.Banner;

import views.ViewLookup;

public final class PlayerActivityBinding {
  private final ConstraintLayout root;

  public final IconFontButton menuButton;

  public final Banner bannerView;

  public final IconFontButton searchButton;

  public final ImageView coverImage;

  public final ImageView avatarImage;

  public final LinearLayout toolbarLayout;

  public final TextView titleText;

  public final TextView artistText;

  public final Button firstButton;

  public final Button secondButton;

  public final Button thirdButton;

  public final Button fourthButton;

  public final Button fifthButton;

  public final LyricLineView lyricView;

  public final IconFontButton likeButton;

  public final IconFontButton shareButton;

  public final IconFontButton downloadButton;

  public final Group controlGroup;

  public final IconFontButton previousButton;

  public final IconFontButton playPauseButton;

  public final Group secondaryGroup;

  public final LinearLayout bottomLayout;

  public final TextView durationText;

  public final IconFontButton repeatButton;

  public final IconFontButton shuffleButton;

  public final IconFontButton micButton;

  public final FrameLayout overlayLayout;

  public final ProgressBar loadingBar;

  private PlayerActivityBinding(ConstraintLayout root, IconFontButton menuButton,
      Banner bannerView, IconFontButton searchButton, ImageView coverImage, ImageView avatarImage,
      LinearLayout toolbarLayout, TextView titleText, TextView artistText, Button firstButton,
      Button secondButton, Button thirdButton, Button fourthButton, Button fifthButton,
      LyricLineView lyricView, IconFontButton likeButton, IconFontButton shareButton,
      IconFontButton downloadButton, Group controlGroup, IconFontButton previousButton,
      IconFontButton playPauseButton, Group secondaryGroup, LinearLayout bottomLayout,
      TextView durationText, IconFontButton repeatButton, IconFontButton shuffleButton,
      IconFontButton micButton, FrameLayout overlayLayout, ProgressBar loadingBar) {
    this.root = root;
    this.menuButton = menuButton;
    this.bannerView = bannerView;
    this.searchButton = searchButton;
    this.coverImage = coverImage;
    this.avatarImage = avatarImage;
    this.toolbarLayout = toolbarLayout;
    this.titleText = titleText;
    this.artistText = artistText;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.lyricView = lyricView;
    this.likeButton = likeButton;
    this.shareButton = shareButton;
    this.downloadButton = downloadButton;
    this.controlGroup = controlGroup;
    this.previousButton = previousButton;
    this.playPauseButton = playPauseButton;
    this.secondaryGroup = secondaryGroup;
    this.bottomLayout = bottomLayout;
    this.durationText = durationText;
    this.repeatButton = repeatButton;
    this.shuffleButton = shuffleButton;
    this.micButton = micButton;
    this.overlayLayout = overlayLayout;
    this.loadingBar = loadingBar;
  }

  public ConstraintLayout getRoot() {
    return root;
  }

  public static PlayerActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PlayerActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToRoot) {
    View root = inflater.inflate(R.layout.player_activity, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlayerActivityBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.menu_button;
      IconFontButton menuButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
      if (menuButton != null) {
        id = R.id.banner_view;
        Banner bannerView = (Banner) ViewLookup.findChildViewById(rootView, id);
        if (bannerView != null) {
          id = R.id.search_button;
          IconFontButton searchButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
          if (searchButton != null) {
            id = R.id.cover_image;
            ImageView coverImage = (ImageView) ViewLookup.findChildViewById(rootView, id);
            if (coverImage != null) {
              id = R.id.avatar_image;
              ImageView avatarImage = (ImageView) ViewLookup.findChildViewById(rootView, id);
              if (avatarImage != null) {
                id = R.id.toolbar_layout;
                LinearLayout toolbarLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
                if (toolbarLayout != null) {
                  id = R.id.title_text;
                  TextView titleText = (TextView) ViewLookup.findChildViewById(rootView, id);
                  if (titleText != null) {
                    id = R.id.artist_text;
                    TextView artistText = (TextView) ViewLookup.findChildViewById(rootView, id);
                    if (artistText != null) {
                      id = R.id.first_button;
                      Button firstButton = (Button) ViewLookup.findChildViewById(rootView, id);
                      if (firstButton != null) {
                        id = R.id.second_button;
                        Button secondButton = (Button) ViewLookup.findChildViewById(rootView, id);
                        if (secondButton != null) {
                          id = R.id.third_button;
                          Button thirdButton = (Button) ViewLookup.findChildViewById(rootView, id);
                          if (thirdButton != null) {
                            id = R.id.fourth_button;
                            Button fourthButton = (Button) ViewLookup.findChildViewById(rootView, id);
                            if (fourthButton != null) {
                              id = R.id.fifth_button;
                              Button fifthButton = (Button) ViewLookup.findChildViewById(rootView, id);
                              if (fifthButton != null) {
                                id = R.id.lyric_view;
                                LyricLineView lyricView = (LyricLineView) ViewLookup.findChildViewById(rootView, id);
                                if (lyricView != null) {
                                  id = R.id.like_button;
                                  IconFontButton likeButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                  if (likeButton != null) {
                                    id = R.id.share_button;
                                    IconFontButton shareButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                    if (shareButton != null) {
                                      id = R.id.download_button;
                                      IconFontButton downloadButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                      if (downloadButton != null) {
                                        id = R.id.player_control_group;
                                        Group controlGroup = (Group) ViewLookup.findChildViewById(rootView, id);
                                        if (controlGroup != null) {
                                          id = R.id.previous_button;
                                          IconFontButton previousButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                          if (previousButton != null) {
                                            id = R.id.play_pause_button;
                                            IconFontButton playPauseButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                            if (playPauseButton != null) {
                                              id = R.id.secondary_group;
                                              Group secondaryGroup = (Group) ViewLookup.findChildViewById(rootView, id);
                                              if (secondaryGroup != null) {
                                                id = R.id.bottom_layout;
                                                LinearLayout bottomLayout = (LinearLayout) ViewLookup.findChildViewById(rootView, id);
                                                if (bottomLayout != null) {
                                                  id = R.id.duration_text;
                                                  TextView durationText = (TextView) ViewLookup.findChildViewById(rootView, id);
                                                  if (durationText != null) {
                                                    id = R.id.repeat_button;
                                                    IconFontButton repeatButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                                    if (repeatButton != null) {
                                                      id = R.id.shuffle_button;
                                                      IconFontButton shuffleButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                                      if (shuffleButton != null) {
                                                        id = R.id.mic_button;
                                                        IconFontButton micButton = (IconFontButton) ViewLookup.findChildViewById(rootView, id);
                                                        if (micButton != null) {
                                                          id = R.id.overlay_layout;
                                                          FrameLayout overlayLayout = (FrameLayout) ViewLookup.findChildViewById(rootView, id);
                                                          if (overlayLayout != null) {
                                                            id = R.id.player_loading_bar;
                                                            ProgressBar loadingBar = (ProgressBar) ViewLookup.findChildViewById(rootView, id);
                                                            if (loadingBar != null) {
                                                              return new PlayerActivityBinding((ConstraintLayout) rootView, menuButton, bannerView, searchButton, coverImage, avatarImage, toolbarLayout, titleText, artistText, firstButton, secondButton, thirdButton, fourthButton, fifthButton, lyricView, likeButton, shareButton, downloadButton, controlGroup, previousButton, playPauseButton, secondaryGroup, bottomLayout, durationText, repeatButton, shuffleButton, micButton, overlayLayout, loadingBar);
                                                            }
                                                          }
                                                        }
                                                      }
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                    }
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
