// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/**
 * The outcome of a request. The in-memory IM answers every request at once, so the outcome is known when the
 * future is made; each callback that is set gets it.
 */
public class InvocationFuture<T> {
    private final T result;
    private final int code;

    public InvocationFuture(T result) {
        this(result, ImServer.CODE_OK);
    }

    public InvocationFuture(T result, int code) {
        this.result = result;
        this.code = code;
    }

    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (code == ImServer.CODE_OK) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(code);
        }
    }
}
