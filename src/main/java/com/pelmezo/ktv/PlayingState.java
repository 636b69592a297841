package com.pelmezo.ktv;

/**
 * 播放中：KtvPlayer的PCM写入音轨
 */
public class PlayingState extends BasePlayerState {
    public String tag = PlayingState.class.getSimpleName();

    public PlayingState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void pause() {
        if (isLocked()) return;
        backend.pause();
        owner.setPaused(true);
        owner.changeState(owner.getPausedState());
    }

    @Override
    public void stop() {
        if (isLocked()) return;
        backend.stop();
        owner.postStop();
        owner.changeState(owner.getInitState());
    }

    @Override
    public void onEvent() {
        if (isLocked()) return;
        backend.stop();
        owner.changeState(owner.getErrorState());
    }
}
