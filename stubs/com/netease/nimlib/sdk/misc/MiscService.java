// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;

public class MiscService {
    /** The in-memory server's clock, in ms; message times come from it. */
    public InvocationFuture<Long> getServerTime() {
        return new InvocationFuture<>(ImServer.now());
    }
}
