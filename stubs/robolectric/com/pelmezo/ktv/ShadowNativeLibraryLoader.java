/*
 * Stands in for the loading of the maker's libplayerjni.so (NativeLibraryLoader.load(), ThunderDecrypt's
 * static block), which we cannot have. Shadowing the class makes Robolectric instrument it, and inside an
 * instrumented class System.loadLibrary is a no-op; the natives themselves are answered by
 * ShadowThunderDecrypt.
 */
package com.pelmezo.ktv;

import org.robolectric.annotation.Implements;

@Implements(NativeLibraryLoader.class)
public class ShadowNativeLibraryLoader {
}
