/*
 * Sends asynchronous text/plain POST requests through one lazily built, process-wide OkHttpClient
 * and hands the outcome to an IResponseCallListener; it also builds GET URLs by appending
 * parameters. The client is created on the first doPost call, and its proxy choice follows
 * URLConstant.isUseProxy at that moment only.
 */
package com.pelmezo.android.stb.util.http;

import android.content.Context;

import com.pelmezo.android.stb.util.log.Logger;

import java.io.IOException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpManager {

    public static final String Encoding_UTF8 = "utf-8";
    public static final String REQUEST_MEEHOD_GET = "GET";
    public static final String REQUEST_MEEHOD_POST = "POST";

    public static final int defaultConnectTimeou = 30000;
    public static final int defaultReadTimeout = 30000;
    private static final String TAG = "HttpManager";
    private static OkHttpClient okHttpClient = null;
    Context mContext;

    public HttpManager() {
    }

    public HttpManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Callback pair used by doPost. onFailure receives the built Request instead of the OkHttp
     * Call, and onResponse receives the open Response.
     */
    public interface IResponseCallListener {
            void onFailure(Request request, IOException e);
            void onResponse(Response response) throws IOException;
    }

    /**
     * 将参数拼接到请求的URL上
     * @param url 请求的URL
     * @param params 拼接在URL上的参数
     * @return  拼接挎参数后的URL
     */
    public static  String attachHttpGetParams(String url,LinkedHashMap<String, String> params){
        // Keys and values are appended as given, without URL encoding, in the map's insertion
        // order. Example: {a=1, b=2} on url u gives u?a=1&b=2, and an empty map still adds a lone
        // '?'.
        Iterator<String> keys = params.keySet().iterator();
        Iterator<String> values =params.values().iterator();
        StringBuffer paramsBuffer = new StringBuffer();
        paramsBuffer.append( "?" );
        for(int i=0;i<params.size();i++){
            paramsBuffer.append( keys.next() + "=" + values.next() );
            if( i!=params.size()-1){
                paramsBuffer.append( "&" );
            }
        }
        return url + paramsBuffer.toString();
    }

    public static  void doPost( final String url, final String params, final IResponseCallListener responseCallListener){
        // Built once and reused by later calls, so switching URLConstant's port mode afterwards
        // does not change its proxy setting.
        if( okHttpClient == null){
            OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
            if (!URLConstant.isUseProxy()){
                httpBuilder.proxy(Proxy.NO_PROXY);
            }
            okHttpClient = httpBuilder.build();
        }
        MediaType mediaType = MediaType.parse("text/plain");
        String nonnullParams = params;
        // A null params string is sent as an empty body, while the failure log still prints the
        // original null.
        if( nonnullParams == null ){
            nonnullParams = "";
        }
        RequestBody body = RequestBody.create(mediaType, nonnullParams );
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once, and both callbacks run on OkHttp's dispatcher threads. A null
        // listener simply ignores the result.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.debug( TAG,"doPost onFailure url = " + url + " ,params = " + params);
                if( responseCallListener != null ){
                    responseCallListener.onFailure(request,e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if( responseCallListener != null ){
                    responseCallListener.onResponse(response);
                }
            }
        });

    }

}
