package com.pelmezo.ktv;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 日志上报接口
 */
public interface LogApi {

    /*公共参数放在url上，事件列表以json放在body里*/
    @POST
    Observable<Response<Void>> postEvents(@Url String url, @QueryMap Map<String, String> params, @Body List<Map<String, String>> events);
}
