/*
 * State of a ThunderMediaPlayer that has a data source but is not yet prepared. prepareAsync moves
 * the player to its preparing state, reset moves it to idle, and setSurface goes straight to
 * iThunderPlayer, while enter does nothing.
 */
package com.pelmezo.ktv;

import android.view.Surface;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

public class MediaPlayInitializedState extends BaseMediaPlayState {


    public String stateName = "MediaPlayStateInitialized";
    public MediaPlayInitializedState(ThunderMediaPlayer thunderMediaPlayer) {
        super(thunderMediaPlayer);
    }

    @Override
    public String getName() {
        return stateName;
    }

    @Override
    public void prepareAsync() {
        player.setCurMediaPlayState(player.getMediaPlayStatePreparing());
    }


    @Override
    public void enter() {
    }

    @Override
    public void reset() {
        player.setCurMediaPlayState(player.getMediaPlayStateIdle());
    }

    @Override
    public void setSurface(Surface surface) {
        iThunderPlayer.setSurface(surface);
    }
}
