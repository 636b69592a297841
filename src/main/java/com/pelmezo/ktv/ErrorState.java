package com.pelmezo.ktv;

/**
 * 出错状态，reset回到初始状态
 */
public class ErrorState extends BasePlayerState {
    public String tag = ErrorState.class.getSimpleName();

    public ErrorState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void onEnter() {
        owner.postStop();
    }

    @Override
    public void onReset() {
        owner.changeState(owner.getInitState());
    }
}
