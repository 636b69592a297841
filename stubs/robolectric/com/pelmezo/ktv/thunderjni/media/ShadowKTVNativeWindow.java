/*
 * Stands in for the natives of KTVNativeWindow (the HiSilicon video windows in the maker's native library,
 * which we cannot have): a plain display. Shadowing the class makes Robolectric instrument it, so its
 * natives (init, start a window on a Surface, stop, clear, capture) answer 0, "done".
 */
package com.pelmezo.ktv.thunderjni.media;

import org.robolectric.annotation.Implements;

@Implements(KTVNativeWindow.class)
public class ShadowKTVNativeWindow {
}
