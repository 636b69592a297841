package com.pelmezo.ktv;

public interface PreparedCallback {

    void onResult(PlayerCore player);

}
