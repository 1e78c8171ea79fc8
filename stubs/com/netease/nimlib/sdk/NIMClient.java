// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/** Entry point of the IM client of this process; the services work on the in-memory ImServer. */
public final class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static LoginInfo autoLogin;

    private NIMClient() {
    }

    /** Keeps the app context (attachments are saved below its cache dir) and an optional account to log in. */
    public static void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        ImServer.setContext(context == null ? null : context.getApplicationContext());
        autoLogin = loginInfo;
    }

    /** Logs in the account given to config, if any. */
    public static void initSDK() {
        if (autoLogin != null) {
            getService(AuthService.class).login(autoLogin);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no IM service " + type.getName(), e);
            }
            services.put(type, service);
        }
        return (T) service;
    }

    public static StatusCode getStatus() {
        return ImServer.currentAccount() == null ? StatusCode.UNLOGIN : StatusCode.LOGINED;
    }
}
