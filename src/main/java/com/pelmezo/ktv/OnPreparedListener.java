package com.pelmezo.ktv;

public interface OnPreparedListener {
    void onPrepared(AbstractThunderPlayer player);
}
