/*
 * Callback that receives a VodReponseAction when an action completes; Serializable lets
 * implementations be serialized.
 */
package com.pelmezo.ktv.player.mediaplayer.listener;

import com.pelmezo.ktv.player.vod.VodReponseAction;

import java.io.Serializable;

/**
 * Description：VodService接口回调的反馈信息
 */
public interface VodListener extends Serializable {
    void onActionComplete(VodReponseAction action);
}
