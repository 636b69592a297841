/*
 * Receives beat results from native code: a float array plus its pts value.
 */
package com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback;

import androidx.annotation.Keep;

@Keep
public interface NIOAudioCallback {
    void onBeatsGet(float[] result,int pts);
}
