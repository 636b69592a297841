package com.pelmezo.ktv;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * 播放器按位置读取的数据源, 由IO源提供数据。
 */
public interface DataSource extends IMediaDataSource {
    void setDataSource(MediaSource source, media.MediaSource dataSpec);
}
