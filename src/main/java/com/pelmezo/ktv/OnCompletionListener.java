/*
 * Callback interface that is called with a player on completion.
 */
package com.pelmezo.ktv;

public interface OnCompletionListener {
    void onCompletion(AbstractThunderPlayer mp);
}
