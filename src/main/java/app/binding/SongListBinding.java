/*
 * Binds a RelativeLayout root whose children include a close button, two gradientTextView texts, a
 * RecyclerView, an image and seven tip and text views, storing them in thirteen public fields.
 * bind looks them up one by one, nesting each lookup inside the success of the one before. It
 * builds the binding only in the innermost branch, where all thirteen are non-null. Any miss falls
 * through to the shared error path, which throws with the failed id's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class SongListBinding {
  private final RelativeLayout root;

  /**
   * Typed only as View, so any view with id container is accepted. Callers that need a specific
   * type must cast.
   */
  public final View headerView;

  public final IconFontButton backButton;

  public final TextView titleText;

  public final TextView countText;

  /**
   * songList is packageRecyclerView and coverImage below is qrcode_image. The text fields map in
   * order to tip_text, tip_text1, text_view, and tip_text2 through tip_text5.
   */
  public final RecyclerView songList;

  public final ImageView coverImage;

  public final TextView nameText;

  public final TextView artistText;

  public final TextView albumText;

  public final TextView durationText;

  public final TextView indexText;

  public final TextView statusText;

  public final TextView tagText;

  /**
   * Stores the found views as given. Only bind calls this, after every argument was checked
   * non-null.
   */
  private SongListBinding(RelativeLayout root, View headerView, IconFontButton backButton,
      TextView titleText, TextView countText, RecyclerView songList, ImageView coverImage,
      TextView nameText, TextView artistText, TextView albumText, TextView durationText,
      TextView indexText, TextView statusText, TextView tagText) {
    this.root = root;
    this.headerView = headerView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.countText = countText;
    this.songList = songList;
    this.coverImage = coverImage;
    this.nameText = nameText;
    this.artistText = artistText;
    this.albumText = albumText;
    this.durationText = durationText;
    this.indexText = indexText;
    this.statusText = statusText;
    this.tagText = tagText;
  }

  /**
   * Lookup order is container, close_btn, gradientTextView, gradientTextView1,
   * packageRecyclerView, qrcode_image, then the text ids. This order decides which id is named
   * when several are missing.
   */
  public static SongListBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      View headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView != null) {
        id = R.id.close_btn;
        IconFontButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
          id = R.id.gradientTextView;
          TextView titleText = ViewBindings.findChildViewById(rootView, id);
          if (titleText != null) {
            id = R.id.gradientTextView1;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText != null) {
              id = R.id.packageRecyclerView;
              RecyclerView songList = ViewBindings.findChildViewById(rootView, id);
              if (songList != null) {
                id = R.id.qrcode_image;
                ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
                if (coverImage != null) {
                  id = R.id.tip_text;
                  TextView nameText = ViewBindings.findChildViewById(rootView, id);
                  if (nameText != null) {
                    id = R.id.tip_text1;
                    TextView artistText = ViewBindings.findChildViewById(rootView, id);
                    if (artistText != null) {
                      id = R.id.text_view;
                      TextView albumText = ViewBindings.findChildViewById(rootView, id);
                      if (albumText != null) {
                        id = R.id.tip_text2;
                        TextView durationText = ViewBindings.findChildViewById(rootView, id);
                        if (durationText != null) {
                          id = R.id.tip_text3;
                          TextView indexText = ViewBindings.findChildViewById(rootView, id);
                          if (indexText != null) {
                            id = R.id.tip_text4;
                            TextView statusText = ViewBindings.findChildViewById(rootView, id);
                            if (statusText != null) {
                              id = R.id.tip_text5;
                              TextView tagText = ViewBindings.findChildViewById(rootView, id);
                              if (tagText != null) {
                                // rootView must be a RelativeLayout, or this cast throws
                                // ClassCastException even after all thirteen lookups succeeded.
                                return new SongListBinding((RelativeLayout) rootView, headerView, backButton, titleText, countText, songList, coverImage, nameText, artistText, albumText, durationText, indexText, statusText, tagText);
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
      // Reached only when some lookup returned null; id holds that lookup's resource id.
      break missingId;
    }
    // Example: if tip_text3 and tip_text5 are both absent, tip_text3 is met first, so only it is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
