/*
 * Stands in for the loading of ObjectBox's native library (libobjectbox-jni), which no registry here serves
 * for arm64 Linux: nothing is loaded, and io.objectbox.ObjectBoxStandIn answers the native calls.
 */
package io.objectbox.internal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeLibraryLoader.class)
public class ShadowObjectBoxLibraryLoader {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
