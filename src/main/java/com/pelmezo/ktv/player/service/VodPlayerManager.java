package com.pelmezo.ktv.player.service;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.player.helper.DeviceIdentifier;
import com.pelmezo.ktv.player.mediaplayer.callback.VodCallback;
import com.pelmezo.ktv.player.mediaplayer.listener.VodListener;
import com.pelmezo.ktv.player.mediaplayer.video.FactoryMediaPlayer;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 点播服务管理：鉴权通过后由 FactoryMediaPlayer 启动，启动守护服务 (DaemonService，其中 HttpServer 接收手机的点播请求)，
 * 把点播请求 (VodRequestAction) 交给 VodCallback，以 VodListener 收回复
 */
public class VodPlayerManager implements VodListener {
    private static final String TAG = "VodPlayerManager";
    private static final VodPlayerManager instance = new VodPlayerManager();

    private VodCallback vodCallback;
    private FactoryMediaPlayer.OnVgaCodeChangeListener onVgaCodeChangeListener;
    private final BlockingQueue<VodReponseAction> responses = new LinkedBlockingQueue<>();

    public static VodPlayerManager getInstance() {
        return instance;
    }

    public void setOnVgaCodeChangeListener(FactoryMediaPlayer.OnVgaCodeChangeListener onVgaCodeChangeListener) {
        this.onVgaCodeChangeListener = onVgaCodeChangeListener;
    }

    public void start(Context context, VodCallback vodCallback) {
        this.vodCallback = vodCallback;
        vodCallback.onStartUpComplete(this);
        Intent intent = new Intent(context, DaemonService.class);
        intent.putExtra("macAddress", DeviceIdentifier.getDeviceId(context));
        context.startService(intent);
    }

    /**
     * 把点播请求交给 VodCallback，等它的回复 (最多 5 秒)
     *
     * @return 回复，点播服务未启动或超时为 null
     */
    public synchronized VodReponseAction request(VodRequestAction action) {
        if (vodCallback == null) {
            Logger.error(TAG, "vod service not started");
            return null;
        }
        responses.clear();
        vodCallback.onAction(action);
        try {
            VodReponseAction response = responses.poll(5, TimeUnit.SECONDS);
            if (response != null) {
                vodCallback.onActionComplete(response);
            }
            return response;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Override
    public void onActionComplete(VodReponseAction action) {
        responses.offer(action);
    }
}
