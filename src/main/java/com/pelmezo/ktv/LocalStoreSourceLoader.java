/*
 * Loads a store source by passing the request to the SourceStore given at construction and
 * returning its Observable as is.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import io.reactivex.Observable;

public class LocalStoreSourceLoader implements StoreSourceLoader {
    private final SourceStore store;

    public LocalStoreSourceLoader(SourceStore store) {
        this.store = store;
    }

    @Override
    public Observable<StoreSource> load(final StoreSource info) {
        return store.fetchSource(info);
    }
}
