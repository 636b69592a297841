package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import io.reactivex.Single;

public class StoreSourceAdapter implements StoreSourceLoader {
    private final SourceStore store;

    public StoreSourceAdapter(SourceStore store) {
        this.store = store;
    }

    @Override
    public Single<StoreSource> load(final StoreSource info) {
        return store.fetchSource(info);
    }
}
