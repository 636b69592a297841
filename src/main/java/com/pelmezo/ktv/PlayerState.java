/*
 * Paused state of AudioTrackPlayerManager. Starting resumes the backend and hands over to the
 * playing state; stopping reuses that state's stop.
 */
package com.pelmezo.ktv;

/**
 * 暂停状态
 */
public class PlayerState extends BasePlayerState {
    public String tag = PlayerState.class.getSimpleName();

    public PlayerState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public void onStart() {
        // A locked player ignores start.
        if (isLocked()) return;
        backend.resume();
        owner.setPaused(false);
        owner.changeState(owner.getPlayingState());
    }

    @Override
    public void stop() {
        // The paused flag is cleared before the stop is delegated.
        owner.setPaused(false);
        owner.getPlayingState().stop();
    }

    @Override
    public String getName() {
        return tag;
    }
}
