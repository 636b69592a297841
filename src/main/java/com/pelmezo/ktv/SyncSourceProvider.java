package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.SourceInfo;

/**
 * 同步载入绘图信息的来源
 */
public interface SyncSourceProvider {
    ResultHolder.LoadResult<Source> load(SourceInfo info);
}
