/*
 * Stands in for the natives of VideoGLSurface (the HiSilicon GL video renderer in the maker's native
 * library, which we cannot have): a plain renderer. Shadowing the class makes Robolectric instrument it, so
 * init, create, initGL and render do nothing (create answers handle 0).
 */
package com.pelmezo.ktv.thunderjni.glvideo;

import org.robolectric.annotation.Implements;

@Implements(VideoGLSurface.class)
public class ShadowVideoGLSurface {
}
