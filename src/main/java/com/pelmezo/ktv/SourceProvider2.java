package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.SourceInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

public class SourceProvider2 implements SourceProvider {
    private final SourceLoaderFactory sourceFactory;

    public SourceProvider2(SourceLoaderFactory sourceFactory) {
        this.sourceFactory = sourceFactory;
    }

    @Override
    public h5.g_2<Source> getSource(SourceInfo sourceInfo) {
        if (sourceInfo==null) {
            Logger.error("SourceInfo is null");
            return null;
        }
        return h5.g_2
                .e(new h5.i_2<Source>() {
                    @Override
                    public void subscribe(final h5.h_2<Source> emitter) throws Exception {
                        SourceInfo.Consumer consumer = new SourceInfo.Consumer() {
                            @Override
                            public void onSource(Source source) {
                                emitter.onNext(source);
                            }
                        };
                        sourceInfo.forEachSource(consumer);
                        emitter.onComplete();
                    }
                })
                .p(u5.a_2.c())
                .c(new m5.e_2<Source, h5.j_2<? extends Source>>() {
                    @Override
                    public h5.j_2<? extends Source> apply(Source source) throws Exception {
                        switch (source.opt) {
                            case "store":
                                StoreSource storeSource = (StoreSource) source;
                                return sourceFactory.createSourceFor(storeSource.path).load(storeSource);
                            default:
                                return h5.g_2.n(source);
                        }
                    }
                });
    }
}
