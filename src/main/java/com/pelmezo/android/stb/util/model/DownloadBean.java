package com.pelmezo.android.stb.util.model;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 一次歌曲下载的参数, 以JSON在 Java 与 native 之间往返
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class DownloadBean {
    /**
     * 下载任务id (SongDownloader 分配, 播放器用作事件id)
     */
    public long id;
    public String songName;
    public String songNo;
    /**
     * 下载保存路径
     */
    public String downloadDir;
    /**
     * 边下边播
     */
    public boolean playWithDownload;
    /**
     * 每次缓冲的块数, 0 为默认
     */
    public int bufferCount;
    /**
     * 下载限速, 0 为不限
     */
    public int speedLimitSecond;

    public DownloadBean() {
    }

    public DownloadBean(String songName, String songNo, String downloadDir) {
        this.songName = songName;
        this.songNo = songNo;
        this.downloadDir = downloadDir;
    }
}
