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
        mMediaPlayer.setCurMediaPlayState(mMediaPlayer.getMediaPlayStatePreparing());
    }


    @Override
    public void onEnter() {
    }

    @Override
    public void reset() {
        mMediaPlayer.setCurMediaPlayState(mMediaPlayer.getMediaPlayStateIdle());
    }

    @Override
    public void setSurface(Surface surface) {
        iThunderPlayer.setSurface(surface);
    }
}
