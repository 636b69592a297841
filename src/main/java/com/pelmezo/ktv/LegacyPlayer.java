package com.pelmezo.ktv;

public class LegacyPlayer extends AbstractThunderPlayer {

    @Override
    public String getName() {
        return "LegacyPlayer";
    }

    public LegacyPlayer(boolean isHWDecode) {
        iThunderPlayer = createThunderPlayer(false, isHWDecode);
    }
}
