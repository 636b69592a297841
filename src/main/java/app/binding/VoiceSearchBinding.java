package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class VoiceSearchBinding {
  public final IconFontButton closeButton;

  public final IconFontButton prevButton;

  public final IconFontButton nextButton;

  public final RecyclerView listView;

  public final TextView emptyText;

  public final TextView pageLabel;

  private VoiceSearchBinding(IconFontButton closeButton, IconFontButton prevButton,
      IconFontButton nextButton, RecyclerView listView, TextView emptyText, TextView pageLabel) {
    this.closeButton = closeButton;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.listView = listView;
    this.emptyText = emptyText;
    this.pageLabel = pageLabel;
  }

  public static VoiceSearchBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.close_btn;
      IconFontButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton != null) {
        id = R.id.prev_btn;
        IconFontButton prevButton = ViewBindings.findChildViewById(rootView, id);
        if (prevButton != null) {
          id = R.id.next_btn;
          IconFontButton nextButton = ViewBindings.findChildViewById(rootView, id);
          if (nextButton != null) {
            id = R.id.recyclerView;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView != null) {
              id = R.id.emptyStateView;
              TextView emptyText = ViewBindings.findChildViewById(rootView, id);
              if (emptyText != null) {
                id = R.id.page_text;
                TextView pageLabel = ViewBindings.findChildViewById(rootView, id);
                if (pageLabel != null) {
                  return new VoiceSearchBinding(closeButton, prevButton, nextButton, listView,
                      emptyText, pageLabel);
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
