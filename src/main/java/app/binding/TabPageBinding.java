/*
 * Binds a RelativeLayout root holding a tab bar, a close button, two divider views, a text view
 * and a RecyclerView into public fields. bind resolves six ids in a nested chain and returns a
 * binding only when all are present; otherwise it throws naming the first id that was absent.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelmezo.ktvplayer.R;
import com.pelmezo.ktvplayer.common.IconFontButton;

import androidx.viewbinding.ViewBindings;

public final class TabPageBinding {
  private final RelativeLayout root;

  public final View topDivider;

  public final IconFontButton closeButton;

  public final View bottomDivider;

  public final TabLayout tabLayout;

  public final TextView emptyText;

  public final RecyclerView listView;

  private TabPageBinding(RelativeLayout root, View topDivider, IconFontButton closeButton,
      View bottomDivider, TabLayout tabLayout, TextView emptyText, RecyclerView listView) {
    this.root = root;
    this.topDivider = topDivider;
    this.closeButton = closeButton;
    this.bottomDivider = bottomDivider;
    this.tabLayout = tabLayout;
    this.emptyText = emptyText;
    this.listView = listView;
  }

  public static TabPageBinding bind(View rootView) {
    int id;
    missingId: {
      // topDivider is the view with id line and, later, bottomDivider is the one with id
      // left_line. Both are typed only as View.
      id = R.id.line;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider != null) {
        id = R.id.close_btn;
        IconFontButton closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
          id = R.id.left_line;
          View bottomDivider = ViewBindings.findChildViewById(rootView, id);
          if (bottomDivider != null) {
            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout != null) {
              id = R.id.show_text;
              TextView emptyText = ViewBindings.findChildViewById(rootView, id);
              if (emptyText != null) {
                // emptyText comes from show_text, and listView comes from verticalTabRecyclerView.
                id = R.id.verticalTabRecyclerView;
                RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
                if (listView != null) {
                  // The cast requires a RelativeLayout root; any other root throws
                  // ClassCastException.
                  return new TabPageBinding((RelativeLayout) rootView, topDivider, closeButton,
                      bottomDivider, tabLayout, emptyText, listView);
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // Example: line and close_btn are found but left_line is absent. tab_layout and the later ids
    // are never searched, and the message names left_line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
