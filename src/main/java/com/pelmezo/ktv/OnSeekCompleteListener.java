/*
 * Callback interface that is called with a player once a seek completes.
 */
package com.pelmezo.ktv;

public interface OnSeekCompleteListener {
    void onSeekComplete(AbstractThunderPlayer mp);
}
