/*
 * Callback reporting an operation's failure message, its typed result, or cancellation.
 */
package app.callback;

public abstract interface ResultCallback<T> {
    void onError(String msg);

    void onSuccess(T tips);

    void cancel();
}
