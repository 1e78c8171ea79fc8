// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImServer;

public class AuthService {
    /** Fails with ImServer.CODE_AUTH when the account is unknown or the token is not its token. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = ImServer.login(info.getAccount(), info.getToken());
        return new AbortableFuture<>(code == ImServer.CODE_OK ? info : null, code);
    }

    public void logout() {
        ImServer.logout();
    }
}
