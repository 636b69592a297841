package com.pelmezo.android.stb.util.interfaces;

/**
 * 歌曲下载状态回调
 */
public interface DownloadListener {

    /**
     * 开始下载
     *
     * @param taskId    task 唯一id (歌曲编号)
     * @param url       下载URL / 文件名
     * @param filePath  文件地址
     * @param totalSize 文件总大小
     */
    void onStart(String taskId, String url, String filePath, long totalSize);

    /**
     * 下载进度
     *
     * @param percent 百分比 0-100
     */
    void onProgress(String taskId, int percent);

    /**
     * 下载成功
     */
    void onDownloaded(String taskId, String url, String filePath, int fileSize);

    /**
     * 下载失败
     *
     * @param state 错误类型 (ThunderResponseCode.RESPONSE_TYPE_*)
     * @param code  错误码
     * @param msg   错误信息
     */
    void onFail(String taskId, int state, int code, String msg);
}
