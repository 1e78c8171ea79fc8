package com.netease.android.cloudgame.rtc.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.android.cloudgame.utils.LifecycleBinder;

import java.util.Locale;

/** The kind of network a game session runs on, as its auth message and reports name it. */
public final class NetworkStateUtils {
    private NetworkStateUtils() {
    }

    /** "wifi", "mobile", "ethernet", another type's own name, or "none" while offline. */
    public static String getNetworkType() {
        NetworkInfo info = LifecycleBinder.getNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return info.getTypeName().toLowerCase(Locale.ROOT);
        }
    }
}
