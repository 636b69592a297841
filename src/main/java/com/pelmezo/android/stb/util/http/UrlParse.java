package com.pelmezo.android.stb.util.http;

public class UrlParse {

    /**
     * 去掉协议头("xxx://")和参数('?'/'#'之后), 返回 host + path
     */
    public static String getUrlHostAndPath(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        int start = url.substring(0, end).indexOf("://");
        start = start < 0 ? 0 : start + 3;
        return url.substring(start, end);
    }
}
