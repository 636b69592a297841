/*
 * Loads a Source for a SourceKey by calling the SyncSourceProvider directly. The task executor and
 * override storage go to BaseLoader, which decides when load runs. The key only wraps the
 * SourceInfo.
 */
package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.SourceInfo;

public class SourceLoader extends BaseLoader<Source, SourceLoader.SourceKey> {
    private final SyncSourceProvider provider;

    public SourceLoader(SyncSourceProvider provider, BackgroundExecutor taskExecutor, SourceProvider overrideStorage) {
        super(taskExecutor, overrideStorage);
        this.provider = provider;
    }

    @Override
    protected ResultHolder.LoadResult<Source> load(SourceKey key) {
        return provider.load(key.info);
    }

    public static final class SourceKey {
        private SourceInfo info;

        private SourceKey(SourceInfo info) {
            this.info = info;
        }

        /**
         * The only way to build a key, because the constructor is private.
         */
        public static SourceKey of(SourceInfo info) {
            return new SourceKey(info);
        }
    }
}
