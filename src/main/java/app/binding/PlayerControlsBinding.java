/*
 * Binds a RelativeLayout root holding a close button and two seek bars (stone_bar and volume_bar),
 * each with its own decrease, increase and title views, into public fields. bind resolves nine ids
 * in a nested chain and returns a binding only when every one is found; otherwise it throws naming
 * the first id it could not find. The constructor sets two extra fields to the same objects as
 * prevButton and nextButton, so two names reach one view.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class PlayerControlsBinding {
  private final RelativeLayout root;

  public final IconFontButton prevButton;

  public final SeekBar progressSeekBar;

  public final IconFontButton playButton;

  public final IconFontButton nextButton;

  public final TextView currentTimeText;

  public final SeekBar volumeSeekBar;

  public final IconFontButton muteButton;

  public final IconFontButton settingsButton;

  public final TextView totalTimeText;

  /** Same view as {@link #prevButton} (close_btn): the name TuningPopup uses. */
  public final IconFontButton iconButton;

  /** Same view as {@link #nextButton} (stone_increase): the name TuningPopup uses. */
  public final IconFontButton recyclerView;

  private PlayerControlsBinding(RelativeLayout root, IconFontButton prevButton,
      SeekBar progressSeekBar, IconFontButton playButton, IconFontButton nextButton,
      TextView currentTimeText, SeekBar volumeSeekBar, IconFontButton muteButton,
      IconFontButton settingsButton, TextView totalTimeText) {
    this.root = root;
    this.prevButton = prevButton;
    this.progressSeekBar = progressSeekBar;
    this.playButton = playButton;
    this.nextButton = nextButton;
    this.currentTimeText = currentTimeText;
    this.volumeSeekBar = volumeSeekBar;
    this.muteButton = muteButton;
    this.settingsButton = settingsButton;
    this.totalTimeText = totalTimeText;
    // The aliases copy references, so a listener set through iconButton is the same one seen on
    // prevButton, and likewise for recyclerView and nextButton.
    this.iconButton = prevButton;
    this.recyclerView = nextButton;
  }

  /**
   * Field-to-id mapping, as the lookups show: prevButton close_btn, progressSeekBar stone_bar,
   * playButton stone_decrease, nextButton stone_increase, currentTimeText stone_title,
   * volumeSeekBar volume_bar, muteButton volume_decrease, settingsButton volume_increase,
   * totalTimeText volume_title.
   */
  public static PlayerControlsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.close_btn;
      IconFontButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton != null) {
        id = R.id.stone_bar;
        SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
        if (progressSeekBar != null) {
          id = R.id.stone_decrease;
          IconFontButton playButton = ViewBindings.findChildViewById(rootView, id);
          if (playButton != null) {
            id = R.id.stone_increase;
            IconFontButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton != null) {
              id = R.id.stone_title;
              TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
              if (currentTimeText != null) {
                id = R.id.volume_bar;
                SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
                if (volumeSeekBar != null) {
                  id = R.id.volume_decrease;
                  IconFontButton muteButton = ViewBindings.findChildViewById(rootView, id);
                  if (muteButton != null) {
                    id = R.id.volume_increase;
                    IconFontButton settingsButton = ViewBindings.findChildViewById(rootView, id);
                    if (settingsButton != null) {
                      id = R.id.volume_title;
                      TextView totalTimeText = ViewBindings.findChildViewById(rootView, id);
                      if (totalTimeText != null) {
                        // The cast needs the root to be a RelativeLayout. Any other root fails
                        // here with ClassCastException, even when all nine children exist.
                        return new PlayerControlsBinding((RelativeLayout) rootView, prevButton,
                            progressSeekBar, playButton, nextButton, currentTimeText, volumeSeekBar,
                            muteButton, settingsButton, totalTimeText);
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
    // Example: close_btn and stone_bar are found but stone_decrease is missing. The message ends
    // with the resource name of stone_decrease, and no later ids are looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
