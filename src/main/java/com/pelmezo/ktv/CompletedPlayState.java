package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class CompletedPlayState extends ActiveMediaPlayState {

    public CompletedPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public String getName() {
        return "MediaPlayStateCompleted";
    }

    @Override
    public void enter() {
        player.notifyComplete();
    }
}
