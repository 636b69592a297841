/*
 * Builds the Context that a Material view should inflate with, applying the materialThemeOverlay
 * taken from its attributes or default style. When an overlay is found and the context isn't
 * already a ContextThemeWrapper using it, the context is wrapped with the overlay. The view's own
 * theme attribute is then forced on top, so that theme wins over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayHelper {
    /**
     * Index 0 is android:theme and index 1 is the Material library's theme attribute;
     * getThemeResId depends on this order.
     */
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int getThemeResId(Context context, AttributeSet attrs) {
        TypedArray tintTypedArray = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = tintTypedArray.getResourceId(0, 0);
        int appTheme = tintTypedArray.getResourceId(1, 0);
        // android:theme takes precedence and app theme is the fallback; 0 means neither is set.
        if (themeId == 0) {
            themeId = appTheme;
        }
        // Values are read before recycling, because a recycled TypedArray must not be used.
        tintTypedArray.recycle();

        return themeId;
    }

    private static int getOverlayResId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray tintTypedArray = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int materialThemeId = tintTypedArray.getResourceId(0, 0);
        tintTypedArray.recycle();

        return materialThemeId;
    }

    public static Context wrapWithOverlay(Context originalContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayResId = getOverlayResId(originalContext, attrs, defStyleAttr, defStyleRes);
        // Detects an existing wrapper that already uses the same overlay, so repeated calls don't
        // stack wrappers.
        boolean wrapped = originalContext instanceof ContextThemeWrapper && ((ContextThemeWrapper) originalContext).getThemeResId() == overlayResId;
        if (overlayResId != 0 && !wrapped) {
            Context themedContext = new ContextThemeWrapper(originalContext, overlayResId);
            // the view's own theme attribute is read from the unwrapped context
            int themeId = getThemeResId(originalContext, attrs);
            if (themeId != 0) {
                themedContext.getTheme().applyStyle(themeId, true);
            }

            return themedContext;
        } else {
            return originalContext;
        }
    }
}
