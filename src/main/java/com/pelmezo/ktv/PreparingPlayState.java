package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;

/**
 * 准备中: 把播放引擎的事件交给ThunderMediaPlayer, 开始准备。
 */
public class PreparingPlayState extends ActiveMediaPlayState {

    public PreparingPlayState(ThunderMediaPlayer player) {
        super(player);
    }

    @Override
    public String getName() {
        return "MediaPlayStatePreparing";
    }

    @Override
    public void enter() {
        iThunderPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(AbstractThunderPlayer mp) {
                player.doPrepare();
            }
        });
        iThunderPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(AbstractThunderPlayer mp) {
                player.doComplete();
            }
        });
        iThunderPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(AbstractThunderPlayer mp, int what, int extra) {
                player.doError(what, extra);
                return true;
            }
        });
        iThunderPlayer.setOnInfoListener(new OnInfoListener() {
            @Override
            public void onInfo(AbstractThunderPlayer mp, int what, int extra, String message) {
                player.doInfo(what, extra, message);
            }
        });
        iThunderPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(AbstractThunderPlayer mp) {
                player.doSeekComplete();
            }
        });
        iThunderPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(AbstractThunderPlayer mp, int percent) {
                player.doBufferUpdate(percent);
            }
        });
        iThunderPlayer.setOnCacheDownloadListener(player.onCacheDownloadListener);
        iThunderPlayer.prepareAsync();
    }
}
