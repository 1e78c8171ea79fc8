// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

/** The future of a request that the real SDK could abort (login, entering a room, downloads). */
public class AbortableFuture<T> extends InvocationFuture<T> {
    public AbortableFuture(T result, int code) {
        super(result, code);
    }
}
