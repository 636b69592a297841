/*
 * Thin AbstractThunderPlayer whose underlying player comes from createThunderPlayer; the
 * no-argument constructor turns both decoding flags off.
 */
package com.pelmezo.ktv;

public class ThunderVideoPlayer extends AbstractThunderPlayer {

    @Override
    public String getName() {
        return "VideoPlayer";
    }

    public ThunderVideoPlayer(boolean hardAudioDecoder, boolean isHWDecode) {
        iThunderPlayer = createThunderPlayer( hardAudioDecoder, isHWDecode);
    }

    public ThunderVideoPlayer() {
        iThunderPlayer = createThunderPlayer(false, false);
    }
}
