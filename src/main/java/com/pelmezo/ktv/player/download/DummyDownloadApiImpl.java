/*
 * A single shared IDownloadApi whose getDownloadInfo ignores its url and returns a new
 * DownloadInfo from the code, message and url last set through the chained setters. The holder
 * class creates the instance on the first getInstance call.
 */
package com.pelmezo.ktv.player.download;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;

public class DummyDownloadApiImpl implements IDownloadApi{
    private int mCode;
    private String mMsg;
    private String mUrl;

    public static DummyDownloadApiImpl getInstance() {
        return DummyDownloadApiImpl.Holder.instance;
    }

    @Override
    public DownloadInfo getDownloadInfo(String url) {
        return new DownloadInfo(mCode, mMsg, mUrl);
    }

    public DummyDownloadApiImpl setCode(int code) {
        mCode = code;
        return this;
    }

    public DummyDownloadApiImpl setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public DummyDownloadApiImpl setUrl(String url) {
        mUrl = url;
        return this;
    }

    private DummyDownloadApiImpl() {}

    static class Holder {
        static DummyDownloadApiImpl instance = new DummyDownloadApiImpl();
    }
}
