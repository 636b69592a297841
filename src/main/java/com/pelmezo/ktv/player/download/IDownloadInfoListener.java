package com.pelmezo.ktv.player.download;

import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;

/**
 * @desc 封装了一下父类DownloadListener的方法。继承自DownloadListener接口
 */
public abstract class IDownloadInfoListener implements DownloadListener {

    /**
     * 下载成功回调
     * @param taskId task 唯一为id
     * @param url 下载URL
     * @param filePath 文件地址
     * @param fileSize 文件大小
     */
    @Override
    public void onDownloaded(String taskId, String url, String filePath, int fileSize) {

    }

    /**
     * 开始下载
     * @param taskId
     * @param url
     * @param filePath
     * @param totalSize
     */
    @Override
    public void onStart(String taskId, String url, String filePath, long totalSize) {

    }

    /**
     * 下载进度
     * @param taskId
     * @param percent
     */
    @Override
    public void onProgress(String taskId, int percent) {

    }

    /**
     * 下载失败
     * @param taskId
     * @param state
     * @param code
     * @param msg
     */
    @Override
    public abstract void onFail(String taskId, int state, int code, String msg);

    /**
     * 描述：获取当前的本地文件地址信息，自己可以根据这个来处理自己的业务逻辑
     * @param downloadInfo
     */
    public abstract void getDownloadInfo(DownloadInfo downloadInfo);
}
