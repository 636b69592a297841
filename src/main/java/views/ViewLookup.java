package views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds a view of a binding's layout by id among the children of its root
 * (the lookup of androidx ViewBindings.findChildViewById).
 */
public final class ViewLookup {
    private ViewLookup() {}

    /** Same lookup as {@link #findChildViewById(View, int)}. */
    public static <T extends View> T findChildView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    /** Searches each direct child of {@code rootView} (and its subtree); the first match wins, else null. */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
