package com.pelmezo.ktv;

/**
 * 初始状态，释放音轨
 */
public class IdleState extends BasePlayerState {
    public String tag = IdleState.class.getSimpleName();

    public IdleState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void onEnter() {
        synchronized (activeTracks) {
            for (TrackItem track : activeTracks) {
                track.reset();
            }
            activeTracks.clear();
        }
    }
}
