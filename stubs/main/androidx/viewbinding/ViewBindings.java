/*
 * Stands in for androidx.viewbinding.ViewBindings: the library (androidx.databinding:viewbinding)
 * is not served in this registry. The lookup itself is the project's views.ViewLookup.
 */
package androidx.viewbinding;

import android.view.View;

import views.ViewLookup;

public final class ViewBindings {
    private ViewBindings() {}

    public static <T extends View> T findChildViewById(View rootView, int id) {
        return ViewLookup.findChildViewById(rootView, id);
    }
}
