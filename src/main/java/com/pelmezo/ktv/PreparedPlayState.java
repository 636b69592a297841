package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class PreparedPlayState extends ActiveMediaPlayState {

    public PreparedPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public String getName() {
        return "MediaPlayStatePrepared";
    }

    @Override
    public void enter() {
        player.notifyPrepared();
    }

    @Override
    public void start() {
        iThunderPlayer.start();
        player.setCurMediaPlayState(player.getMediaPlayStateStarted());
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
