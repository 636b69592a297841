/*
 * Callback that receives the PlayerCore when it stops.
 */
package com.pelmezo.ktv;

public interface StopCallback {
	void onStop(PlayerCore player);

}
