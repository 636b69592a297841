/*
 * Stands in for the loading of the maker's libdrawjni.so (LibsManager.loadNativeLibrarys, from
 * CommandDispatcher.init), which we cannot have. Shadowing the class makes Robolectric instrument it, and
 * inside an instrumented class System.loadLibrary is a no-op; the library's one native user,
 * TDBitmapHelper, is answered by ShadowTDBitmapHelper.
 */
package com.pelmezo.ktv.thunderextension.jni.manager;

import org.robolectric.annotation.Implements;

@Implements(LibsManager.class)
public class ShadowLibsManager {
}
