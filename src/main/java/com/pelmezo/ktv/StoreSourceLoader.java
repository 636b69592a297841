package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import io.reactivex.Observable;

/**
 * 把存储来源载入本地: 结果的 path 是本地文件
 */
public interface StoreSourceLoader {
    Observable<StoreSource> load(StoreSource storeSource);
}
