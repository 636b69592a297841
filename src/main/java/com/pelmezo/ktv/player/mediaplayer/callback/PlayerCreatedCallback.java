/*
 * Receives player creation failures as an error type and message.
 */
package com.pelmezo.ktv.player.mediaplayer.callback;

public interface PlayerCreatedCallback {

    void onError(int errorType, String msg);
}
