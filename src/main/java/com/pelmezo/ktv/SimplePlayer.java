package com.pelmezo.ktv;

public class SimplePlayer extends AbstractThunderPlayer {

    @Override
    public String getName() {
        return "SimplePlayer";
    }

    public SimplePlayer() {
        iThunderPlayer = createThunderPlayer(false, false);
    }
}
