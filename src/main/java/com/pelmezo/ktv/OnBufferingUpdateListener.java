package com.pelmezo.ktv;

public interface OnBufferingUpdateListener {

    void onItem(AbstractThunderPlayer mp, int percent);
}
