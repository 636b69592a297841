package com.pelmezo.ktv.player.service;

import android.content.Context;

import com.pelmezo.ktv.player.mediaplayer.callback.VodCallback;
import com.pelmezo.ktv.player.mediaplayer.listener.VodListener;
import com.pelmezo.ktv.player.mediaplayer.video.FactoryMediaPlayer;
import com.pelmezo.ktv.player.vod.VodReponseAction;

/**
 * 手机点歌(VOD): 启动后把回复通道交给应用的VodCallback; 回复经它的onActionComplete送出。
 */
public class VodPlayerManager {
    private static final VodPlayerManager instance = new VodPlayerManager();
    private VodCallback vodCallback;
    private FactoryMediaPlayer.OnVgaCodeChangeListener vgaCodeChangeListener;

    public static VodPlayerManager getInstance() {
        return instance;
    }

    public void setOnVgaCodeChangeListener(FactoryMediaPlayer.OnVgaCodeChangeListener listener) {
        vgaCodeChangeListener = listener;
    }

    public synchronized void start(Context context, final VodCallback callback) {
        this.vodCallback = callback;
        callback.onStartUpComplete(new VodListener() {
            @Override
            public void onActionComplete(VodReponseAction action) {
                callback.onActionComplete(action);
            }
        });
    }
}
