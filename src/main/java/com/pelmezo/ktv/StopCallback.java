package com.pelmezo.ktv;

public interface StopCallback {
	void onResult(PlayerCore player);

}
