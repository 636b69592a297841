/*
 * Callback that receives a player and its buffering percentage.
 */
package com.pelmezo.ktv;

public interface OnBufferingUpdateListener {

    void onBufferingUpdate(AbstractThunderPlayer mp, int percent);
}
