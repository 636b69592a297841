package com.pelmezo.ktv;

public interface OnCompletionListener {
    void onPlayerChanged(AbstractThunderPlayer mp);
}
