package com.pelmezo.ktv;

public class ThunderVideoPlayer extends AbstractThunderPlayer {

    @Override
    public String getName() {
        return "VideoPlayer";
    }

    public ThunderVideoPlayer(boolean hardAudioDecoder, boolean forceTv) {
        iThunderPlayer = createThunderPlayer( hardAudioDecoder, forceTv);
    }

    public ThunderVideoPlayer() {
        iThunderPlayer = createThunderPlayer(false, false);
    }
}
