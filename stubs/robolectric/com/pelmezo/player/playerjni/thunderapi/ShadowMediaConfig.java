/*
 * Stands in for MediaConfig.nativeMediaConfig (the maker's native tuning of a vendor MediaPlayer, in its
 * library, which we cannot have): the stock MediaPlayer has nothing to tune, so it does nothing.
 */
package com.pelmezo.player.playerjni.thunderapi;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaConfig.class)
public class ShadowMediaConfig {

    @Implementation
    protected static void nativeMediaConfig(MediaPlayer mp) {
    }
}
