package com.pelmezo.ktv;

/**
 * 固定声道输出的音频播放(SDKConfig.AUDIO_CHANNEL_MODE_*; -1 不固定), 准备完成时选定声道。
 */
public class FixedChannelPlayer extends AbstractThunderPlayer {
    private int fixedChannelMode = -1;

    @Override
    public String getName() {
        return "FixedChannelPlayer";
    }

    public FixedChannelPlayer() {
        iThunderPlayer = createThunderPlayer(true, false);
    }

    public void setAudioFixedChannelMode(int mode) {
        fixedChannelMode = mode;
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(AbstractThunderPlayer player) {
                if (fixedChannelMode >= 0) {
                    setAudioChannelMode(fixedChannelMode);
                }
                if (listener != null) {
                    listener.onPrepared(FixedChannelPlayer.this);
                }
            }
        });
    }
}
