package com.pelmezo.ktv;

import com.pelmezo.ktv.player.httpd.ApiException;
import com.pelmezo.ktv.player.httpd.ApiPath;
import com.pelmezo.ktv.player.httpd.HttpResponse;
import com.pelmezo.ktv.player.vod.VodAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 设置接口 /settings/<apiPath>：音量、麦克音量的加减
 */
@ApiPath(name = "settings")
public class SettingsApiHandler extends ApiHandler {
    private static final Map<String, Integer> ACTIONS = Map.of(
            "vol_up", VodAction.ACTION_VOL_UP,
            "vol_down", VodAction.ACTION_VOL_DOWN,
            "mic_vol_up", VodAction.ACTION_MIC_VOL_UP,
            "mic_vol_down", VodAction.ACTION_MIC_VOL_DOWN);

    @Override
    public NanoHTTPD.Response handle(String handlerKey, String apiPath, NanoHTTPD.IHTTPSession session,
                                     String postData, HashMap<String, Object> data) throws ApiException {
        Integer action = ACTIONS.get(apiPath);
        if (action == null) {
            throw new ApiException(HttpResponse.ERR_UNSUPPORTED.code, HttpResponse.ERR_UNSUPPORTED.msg);
        }
        request(action, new VodRequestAction(), data);
        return null;
    }
}
