// Stand-in for the maker's anti-cheat SDK (WatchMan). No device fingerprinting runs here: init
// reports success and each token request gets a fresh random token, answered off the caller's
// thread as the SDK does.
package com.netease.mobsec;

import android.content.Context;

import java.util.UUID;

public final class WatchMan {
    private static volatile boolean initialized;
    private static volatile boolean seniorCollect;

    private WatchMan() {
    }

    public static void init(Context context, String productNumber, InitCallback callback) {
        initialized = true;
        if (callback != null) {
            callback.onResult(200, "init success");
        }
    }

    public static void setSeniorCollectStatus(boolean enabled) {
        seniorCollect = enabled;
    }

    public static void getTokenAsync(int timeoutMs, GetTokenCallback callback) {
        new Thread(() -> {
            if (initialized) {
                callback.onResult(200, "success", UUID.randomUUID().toString().replace("-", ""));
            } else {
                callback.onResult(-1, "not initialized", null);
            }
        }, "WatchMan-token").start();
    }
}
