/*
 * Contract for looking up a song's download information from a string key, returned as a
 * DownloadInfo.
 */
package com.pelmezo.ktv.player.download;

import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;

public interface IDownloadApi {
    /**
     * 描述：根据传入的歌曲编号获取到歌曲对应的下载地址和当前歌曲状态情况
     * @param songInfo
     * @return 返回的getDownloadUrl歌曲地址为空串时表示歌曲数据库不存在
     */
    DownloadInfo getDownloadInfo(String songInfo);
}
