package com.pelmezo.ktv;

public interface MediaStopListener {
    void onStop(AbstractThunderPlayer player);
}
