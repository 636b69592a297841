package com.pelmezo.ktv.thunderijkplayer.mediaplayer.download;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 歌曲下载信息: 服务端返回 code(200 成功), msg, 下载地址 url
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class DownloadInfo {
    public int code;
    public String msg;
    public String url;

    public DownloadInfo() {
    }

    public DownloadInfo(int code, String msg, String url) {
        this.code = code;
        this.msg = msg;
        this.url = url;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
