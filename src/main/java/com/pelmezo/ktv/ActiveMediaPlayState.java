package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

/**
 * 已设置播放源、准备中或准备之后的状态共有的操作: 停止、复位、音量、音调。
 */
public abstract class ActiveMediaPlayState extends BaseMediaPlayState {

    public ActiveMediaPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public void stop() {
        iThunderPlayer.stop();
        player.setCurMediaPlayState(player.getMediaPlayStateStoped());
        player.notifyStopped();
    }

    @Override
    public void reset() {
        iThunderPlayer.reset();
        player.setCurMediaPlayState(player.getMediaPlayStateIdle());
    }

    @Override
    public void setVolume(int volume) {
        iThunderPlayer.setVolume(volume);
    }

    @Override
    public int setTone(int tone) {
        return iThunderPlayer.setTone(tone);
    }
}
