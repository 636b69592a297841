/*
 * A player state that waits for the backend to be prepared. Entering it registers a listener that
 * moves the owner to the stop state once preparation finishes. Unless the state is locked, a reset
 * stops the backend and returns to init, and an event stops it and moves to the error state.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

public class AudioTrackPlayer extends BasePlayerState {
    public String tag = AudioTrackPlayer.class.getSimpleName();
    public AudioTrackPlayer(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void onEnter() {
        backend.setOnPreparedListener(new KtvPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(KtvPlayer mp) {
                owner.changeState(owner.getStopState());
            }
        });
    }

    @Override
    public void onReset() {
        if (isLocked()) return;
        backend.stop();
        owner.changeState(owner.getInitState());
    }

    @Override
    public void onEvent() {
        if (isLocked()) return;
        backend.stop();
        owner.changeState(owner.getErrorState());
    }
}
