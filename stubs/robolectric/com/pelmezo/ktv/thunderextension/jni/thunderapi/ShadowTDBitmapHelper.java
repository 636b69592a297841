/*
 * Stands in for the maker's native picture reader in drawjni (TDBitmapHelper.ReadBitmap): it reads the
 * file with BitmapFactory.
 */
package com.pelmezo.ktv.thunderextension.jni.thunderapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TDBitmapHelper.class)
public class ShadowTDBitmapHelper {
    @Implementation
    protected static Bitmap ReadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
