package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class StartedPlayState extends ActiveMediaPlayState {

    public StartedPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public String getName() {
        return "MediaPlayStateStarted";
    }

    @Override
    public boolean pause() {
        if (!iThunderPlayer.pause()) {
            return false;
        }
        player.setCurMediaPlayState(player.getMediaPlayStatePaused());
        return true;
    }

    @Override
    public void seek(long position) {
        iThunderPlayer.seek(position);
    }

    @Override
    public long getCurrentPosition() {
        return iThunderPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return iThunderPlayer.isPlaying();
    }
}
