package com.pelmezo.ktv;

/**
 * 播放完成后，音轨仍已配置
 */
public class PreparedState extends BasePlayerState {
    public String tag = PreparedState.class.getSimpleName();

    public PreparedState(AudioTrackPlayerManager owner) {
        super(owner);
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public void onReset() {
        owner.changeState(owner.getInitState());
    }
}
