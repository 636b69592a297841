/*
 * Binds a view root holding loading_* views, qrcode_* views, a video_bg image and a video_view
 * SurfaceView into eleven public fields. bind looks up eleven ids in a nested chain and returns a
 * binding only when all are found; otherwise it throws naming the first id it could not find.
 * Unlike the other bindings here, it keeps rootView as a plain View with no cast, so the root may
 * be any view type.
 */
package app.binding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding {
  private final View root;

  public final ProgressBar loadingBar;

  /**
   * The ConstraintLayout Group with id loading_group. A Group is itself a View, so the same id
   * lookup finds it, and visibility set on it applies to the views it references.
   */
  public final Group controlGroup;

  public final ImageView coverImage;

  public final TextView titleText;

  public final TextView timeText;

  public final IconFontButton playButton;

  public final LinearLayout infoLayout;

  public final ImageView thumbnailImage;

  public final TextView lyricText;

  public final ImageView posterImage;

  public final SurfaceView videoSurface;

  private VideoPlayerBinding(View root, ProgressBar loadingBar, Group controlGroup,
      ImageView coverImage, TextView titleText, TextView timeText, IconFontButton playButton,
      LinearLayout infoLayout, ImageView thumbnailImage, TextView lyricText, ImageView posterImage,
      SurfaceView videoSurface) {
    this.root = root;
    this.loadingBar = loadingBar;
    this.controlGroup = controlGroup;
    this.coverImage = coverImage;
    this.titleText = titleText;
    this.timeText = timeText;
    this.playButton = playButton;
    this.infoLayout = infoLayout;
    this.thumbnailImage = thumbnailImage;
    this.lyricText = lyricText;
    this.posterImage = posterImage;
    this.videoSurface = videoSurface;
  }

  /**
   * Mapping by lookup: coverImage loading_img, titleText loading_singer, timeText loading_song,
   * playButton play_icon, infoLayout qrcode_container, thumbnailImage qrcode_image, lyricText
   * qrcode_text, posterImage video_bg, videoSurface video_view.
   */
  public static VideoPlayerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.loading;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar != null) {
        id = R.id.loading_group;
        Group controlGroup = ViewBindings.findChildViewById(rootView, id);
        if (controlGroup != null) {
          id = R.id.loading_img;
          ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
          if (coverImage != null) {
            id = R.id.loading_singer;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
              id = R.id.loading_song;
              TextView timeText = ViewBindings.findChildViewById(rootView, id);
              if (timeText != null) {
                id = R.id.play_icon;
                IconFontButton playButton = ViewBindings.findChildViewById(rootView, id);
                if (playButton != null) {
                  id = R.id.qrcode_container;
                  LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
                  if (infoLayout != null) {
                    id = R.id.qrcode_image;
                    ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
                    if (thumbnailImage != null) {
                      id = R.id.qrcode_text;
                      TextView lyricText = ViewBindings.findChildViewById(rootView, id);
                      if (lyricText != null) {
                        id = R.id.video_bg;
                        ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
                        if (posterImage != null) {
                          id = R.id.video_view;
                          // videoSurface is the last lookup, so a root missing only video_view
                          // still fails, after the ten other lookups succeeded.
                          SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
                          if (videoSurface != null) {
                            // There is no cast here: rootView is stored as given, so this path
                            // throws only for a missing child, never for the root's type.
                            return new VideoPlayerBinding(rootView, loadingBar, controlGroup,
                                coverImage, titleText, timeText, playButton, infoLayout,
                                thumbnailImage, lyricText, posterImage, videoSurface);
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
    // Example: loading and loading_group are present but loading_img is absent, so the exception
    // names loading_img.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
