/*
 * Stands in for the natives of NativeDecrypt (the decrypt context that NativeDataSource hands to the
 * player, in the maker's native library, which we cannot have): a non-zero handle, and a delete that
 * does nothing.
 */
package com.pelmezo.player.playerjni.thunderapi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeDecrypt.class)
public class ShadowNativeDecrypt {

    @Implementation
    protected static long createDecrypt() {
        return 1;
    }

    @Implementation
    protected static void nativeDeleteDecrypt(long handle) {
    }
}
