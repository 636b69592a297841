package com.pelmezo.ktv;

public interface OnSeekCompleteListener {
    void onPlayerUpdated(AbstractThunderPlayer mp);
}
