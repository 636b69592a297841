/*
 * Callback that receives the PlayerCore once it is prepared.
 */
package com.pelmezo.ktv;

public interface PreparedCallback {

    void onPrepared(PlayerCore player);

}
