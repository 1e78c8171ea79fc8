// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** Outcome of one request: the result, a failure code (see ImServer's CODE_ constants) or an exception. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
