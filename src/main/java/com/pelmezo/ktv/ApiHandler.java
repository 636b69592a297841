package com.pelmezo.ktv;

import com.pelmezo.ktv.player.httpd.ApiException;
import com.pelmezo.ktv.player.httpd.HttpResponse;
import com.pelmezo.ktv.player.service.VodPlayerManager;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地 HTTP 接口的处理器：HttpServer 把 /<处理器名>/<apiPath> 交给 @ApiPath 名字相同的处理器
 */
public abstract class ApiHandler {

    /**
     * @param data 回复的内容，HttpServer 以 JSON 回复
     * @return 自己的回复，null 时 HttpServer 回复 data
     */
    public abstract NanoHTTPD.Response handle(String handlerKey, String apiPath, NanoHTTPD.IHTTPSession session,
                                              String postData, HashMap<String, Object> data) throws ApiException;

    public static void putError(HashMap<String, Object> data, int code, String msg) {
        data.put("code", code);
        data.put("msg", msg);
    }

    /**
     * 把点播指令交给点播服务 (VodPlayerManager)，回复放入 data
     */
    static VodReponseAction request(int action, VodRequestAction request, HashMap<String, Object> data) throws ApiException {
        request.setAction(action);
        VodReponseAction response = VodPlayerManager.getInstance().request(request);
        if (response == null) {
            throw new ApiException(HttpResponse.ERR_INTERNAL.code, HttpResponse.ERR_INTERNAL.msg);
        }
        data.put("code", HttpResponse.OK.code);
        data.put("msg", HttpResponse.OK.msg);
        data.put("data", response);
        return response;
    }
}
