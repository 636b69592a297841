/*
 * Idle state of the ThunderMediaPlayer state machine. setDataSource hands the source to the player
 * and moves to the initialized state. reset only resets the underlying player and stays idle.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

import media.MediaSource;

public class IdleMediaPlayState extends BaseMediaPlayState {
    public String stateName = "MediaPlayStateIdle";

    public IdleMediaPlayState(ThunderMediaPlayer mediaPlayer) {
        super(mediaPlayer);
    }

    @Override
    public void setDataSource(MediaSource source) {
        iThunderPlayer.setDataSource(source);
        player.setCurMediaPlayState(player.getMediaPlayStateInitialized());
    }

    @Override
    public void reset() {
        if (iThunderPlayer != null) {
            iThunderPlayer.reset();
        }
    }

    @Override
    public String getName() {
        return stateName;
    }
}
