package com.pelmezo.ktv;

import com.pelmezo.ktv.player.httpd.ApiException;
import com.pelmezo.ktv.player.httpd.HttpResponse;

import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * HttpServer 中没有处理器的路径：回复"不支持的操作"
 */
public class ApiDispatcher {
    private static final ApiDispatcher instance = new ApiDispatcher();

    public static ApiDispatcher getInstance() {
        return instance;
    }

    public void handle(String handlerKey, String apiPath, NanoHTTPD.IHTTPSession session,
                       String postData, HashMap<String, Object> data) throws ApiException {
        ApiHandler.putError(data, HttpResponse.ERR_UNSUPPORTED.code, HttpResponse.ERR_UNSUPPORTED.msg);
    }
}
