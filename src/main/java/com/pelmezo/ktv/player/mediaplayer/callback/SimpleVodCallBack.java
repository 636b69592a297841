/*
 * Base VodCallback that turns each incoming request into a default response, lets the subclass
 * edit it in onDealAction, then sends it through the VodListener saved by onStartUpComplete.
 */
package com.pelmezo.ktv.player.mediaplayer.callback;

import com.pelmezo.ktv.player.mediaplayer.listener.VodListener;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

public abstract  class SimpleVodCallBack implements VodCallback {
    /**
     * Set only by onStartUpComplete; until then onAction still runs onDealAction, but the response
     * is dropped.
     */
    VodListener vodListener;

    @Override
    public void onAction(VodRequestAction action) {
        VodReponseAction vodReponseAction = new VodReponseAction();
        // Default reply is response code 1 with the request's action copied; a null action still
        // reaches onDealAction, so subclasses must handle null.
        vodReponseAction.setResponseCode(1);
        if (action != null) {
            vodReponseAction.setAction(action.getAction());
        }
        onDealAction(action, vodReponseAction);

        if (vodListener != null) {
            vodListener.onActionComplete(vodReponseAction);
        }
    }

    @Override
    public void onActionComplete(VodReponseAction response) {
    }

    @Override
    public void onStartUpComplete(VodListener vodListener) {
        this.vodListener = vodListener;
    }

    /**
     * 处理Action
     *
     * @param vodRequestAction 收到的点播请求
     * @param response         默认回复，可进行修改
     */
    public abstract void onDealAction(VodRequestAction vodRequestAction, VodReponseAction response);
}
