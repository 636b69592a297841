/*
 * Turns a SourceInfo into a stream of resolved Source objects. Sources are emitted in the order
 * forEachSource delivers them. Each "store" source is then loaded through the loader that
 * SourceLoaderFactory picks for its path, and any other source passes through unchanged. concatMap
 * keeps the output in input order and waits for one load to finish before starting the next.
 */
package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.SourceInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class StoreSourceProvider implements SourceProvider {
    private final SourceLoaderFactory sourceFactory;

    public StoreSourceProvider(SourceLoaderFactory sourceFactory) {
        this.sourceFactory = sourceFactory;
    }

    @Override
    public Observable<Source> getSource(SourceInfo sourceInfo) {
        if (sourceInfo==null) {
            Logger.error("SourceInfo is null");
            // A null SourceInfo yields null rather than an empty Observable, so callers must check
            // the result.
            return null;
        }
        return Observable
                .create(new ObservableOnSubscribe<Source>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Source> emitter) throws Exception {
                        SourceInfo.Consumer consumer = new SourceInfo.Consumer() {
                            @Override
                            public void onSource(Source source) {
                                emitter.onNext(source);
                            }
                        };
                        // Runs synchronously on the subscribing thread. An exception thrown here
                        // reaches subscribers as onError.
                        sourceInfo.forEachSource(consumer);
                        emitter.onComplete();
                    }
                })
                .observeOn(Schedulers.io())
                .concatMap(new Function<Source, ObservableSource<? extends Source>>() {
                    @Override
                    public ObservableSource<? extends Source> apply(Source source) throws Exception {
                        // Runs on the io scheduler, so loader selection and loading happen off the
                        // subscribing thread.
                        switch (source.opt) {
                            case "store":
                                // The cast relies on every source with opt "store" being a
                                // StoreSource. Otherwise a ClassCastException ends the stream with
                                // an error.
                                StoreSource storeSource = (StoreSource) source;
                                return sourceFactory.createSourceFor(storeSource.path).load(storeSource);
                            default:
                                return Observable.just(source);
                        }
                    }
                });
    }
}
