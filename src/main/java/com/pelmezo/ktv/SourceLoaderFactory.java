/*
 * Chooses how a store path is loaded. Absolute paths, and paths already cached while the store is
 * offline, get a LocalStoreSourceLoader; every other path gets a StoreSourceDownloader.
 */
package com.pelmezo.ktv;

public class SourceLoaderFactory {
    private final SourceStore store;

    public SourceLoaderFactory(SourceStore store) {
        this.store = store;
    }

    public StoreSourceLoader createRemoteSource() {
        return new StoreSourceDownloader(store);
    }

    public StoreSourceLoader createSourceFor(String path) {
        // An offline store with no cached copy still gets the downloader.
        if (path.startsWith("/") || (!store.isOnline() && store.isCached(path))) {
            return new LocalStoreSourceLoader(store);
        } else {
            return createRemoteSource();
        }
    }
}
