/*
 * Stands in for TDLocal.native_init of the maker's handwriting library (libhandwrite), which we cannot have:
 * the dictionary path is taken and init answers 0. Shadowing the class makes Robolectric instrument it, so
 * its System.loadLibrary("handwrite") is a no-op. The recogniser is ShadowTDHandInput.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TDLocal.class)
public class ShadowTDLocal {

    @Implementation
    protected static int native_init(String callPath) {
        return 0;
    }
}
