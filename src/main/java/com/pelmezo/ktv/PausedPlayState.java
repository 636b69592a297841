package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class PausedPlayState extends ActiveMediaPlayState {

    public PausedPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public String getName() {
        return "MediaPlayStatePaused";
    }

    @Override
    public void resume() {
        iThunderPlayer.resume();
        player.setCurMediaPlayState(player.getMediaPlayStateStarted());
    }

    @Override
    public void start() {
        resume();
    }

    @Override
    public void seek(long position) {
        iThunderPlayer.seek(position);
    }

    @Override
    public long getCurrentPosition() {
        return iThunderPlayer.getCurrentPosition();
    }
}
