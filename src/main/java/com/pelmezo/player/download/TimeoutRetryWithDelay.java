/*
 * Makes retryWhen try again after socket timeouts. Each SocketTimeoutException within the limit
 * becomes a timer of retryDelayMillis, whose emission makes retryWhen resubscribe to the source.
 * Any other error, or a timeout past maxRetries, is passed on and ends the chain.
 */
package com.pelmezo.player.download;

import android.util.Log;

import io.reactivex.Observable;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import io.reactivex.functions.Function;

public class TimeoutRetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int retryDelayMillis;
    /**
     * Kept in a field, so it counts timeouts over this instance's life, not per subscription.
     */
    private int retryCount;


    public TimeoutRetryWithDelay(int maxRetries, int retryDelayMillis) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public Observable<?> apply(Observable<? extends Throwable> attempts) throws Exception {
        return attempts.flatMap(new Function<Throwable, Observable<?>>() {
            @Override
            public Observable<?> apply(Throwable throwable) throws Exception {
                // With 3 retries, the fourth timeout finds retryCount at 4 and is passed on;
                // because of &&, other errors never increase the count.
                if (throwable instanceof SocketTimeoutException && ++retryCount <= maxRetries  ) {
                    Log.d("RetryWithDelay", "get error, it will try after " + retryDelayMillis + " millisecond, retry count " + retryCount);
                    return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
