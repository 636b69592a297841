/*
 * Keeps the service endpoint URLs in mutable static fields and can switch them, once, to name port
 * 443 explicitly on https addresses. usePort raises a shared flag and then passes every field
 * through changeToURLPort; code that read a field earlier keeps the old string.
 */
package com.pelmezo.android.stb.util.http;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class URLConstant {

    public static String BASE_URL_QR_CODE = "https://m.vendor-a.example";

    public static String BASE_URL_TEST = "https://coupon.stage.vendor-a.example";

    public static String LOGIN_URL = "https://coupon.vendor-a.example/stb/mac/login";

    public static String BASE_URL_LYRIC = "https://lyric.service.vendor-b.example";


    public static String LOG_DOWNLOAD_URL = "http://log.vendor-b.example/logs/vod_down";


    /**
     * 日志上传地址
     */
    public static String LOG_EVENT_URL = "https://log5.vendor-a.example/car/event";


    /**
     * KTV点歌器上报地址
     */
    public static String REPORT_KTV_WHO_AM_I = "https://hbeat.vendor-a.example/whoami";

    /**
     * Shared switch read by isUseProxy and changeToURLPort; only usePort sets it, and nothing
     * resets it.
     */
    private static boolean usePort = false;

    public static boolean isUseProxy(){
        return usePort;
    }

    /**
     * 启用端口模式时，为 https 地址显式指定 443 端口，保留查询参数
     */
    public static String changeToURLPort( String originUrl){
        if( !usePort){
            return originUrl;
        }

        if( TextUtils.isEmpty(originUrl)){
            return originUrl;
        }

        try {
            URL url = new URL(originUrl);
            if( !url.getProtocol().equalsIgnoreCase("https")){
                return originUrl;
            }

            String resultUrl = "https://" + url.getHost() + ":443"
                    +url.getPath();

            if( url.getQuery()!=null){
                resultUrl = resultUrl + "?" + url.getQuery();
            }
            return resultUrl;
        } catch (MalformedURLException e) {
            // A malformed address reaches the caller as an unchecked exception.
            throw new RuntimeException(e);
        }

    }

    public static void usePort(){

        // Makes the switch run once; later calls leave the fields alone.
        if( usePort){
            return;
        }

        // Must come before the rewrites, since changeToURLPort returns its input untouched while
        // the flag is false.
        usePort = true;

        REPORT_KTV_WHO_AM_I = changeToURLPort( REPORT_KTV_WHO_AM_I );

        BASE_URL_QR_CODE = changeToURLPort(BASE_URL_QR_CODE);

        BASE_URL_TEST = changeToURLPort(BASE_URL_TEST);

        LOGIN_URL = changeToURLPort(LOGIN_URL);

        BASE_URL_LYRIC = changeToURLPort(BASE_URL_LYRIC);


        // An http address, so the protocol check returns it unchanged.
        LOG_DOWNLOAD_URL = changeToURLPort(LOG_DOWNLOAD_URL);


        LOG_EVENT_URL = changeToURLPort(LOG_EVENT_URL);
    }


}
