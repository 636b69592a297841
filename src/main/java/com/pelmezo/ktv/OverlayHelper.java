package com.pelmezo.ktv;

public class OverlayHelper extends AbstractThunderPlayer {

    @Override
    public String getName() {
        return "OverlayPlayer";
    }

    public OverlayHelper(boolean isHWDecode) {
        iThunderPlayer = createThunderPlayer(true, isHWDecode);
    }
}
