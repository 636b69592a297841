package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class StoppedMediaPlayState extends BaseMediaPlayState {
    public String stateName = "MediaPlayStateStoped";

    public StoppedMediaPlayState(ThunderMediaPlayer mediaPlayer) {
        super(mediaPlayer);
    }

    @Override
    public void reset() {
        // From stopped, reset returns to the initialized state, not to idle, and does not call the
        // player's reset.
        player.setCurMediaPlayState(player.getMediaPlayStateInitialized());
    }

    @Override
    public String getName() {
        return stateName;
    }
}
