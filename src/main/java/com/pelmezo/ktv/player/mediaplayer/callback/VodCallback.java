package com.pelmezo.ktv.player.mediaplayer.callback;

import com.pelmezo.ktv.player.mediaplayer.listener.VodListener;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations must keep their own fields serializable as well.
 */
public interface VodCallback extends Serializable {

    /**
     * 处理服务端发送过来的请求
     *
     * @param vodRequestAction 服务器请求指令
     */
    void onAction(VodRequestAction vodRequestAction);

    /**
     * 回复完成时的回调
     *
     * @param response 回复的消息
     */
    void onActionComplete(VodReponseAction response);

    /**
     * 启动完成后回调
     *
     * @param vodListener 用于回复的 VodListener
     */
    void onStartUpComplete(VodListener vodListener);
}
