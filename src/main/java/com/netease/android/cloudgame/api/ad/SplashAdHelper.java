/*
 * Supplies splash-ad display data from three sources: a static in-memory SplashDisplays, the raw
 * JSON stored under "splash_displays" in SpUtils, and a network request. preload first serves any
 * waiting callback from memory or storage, then fetches fresh data. onDisplaysFetched saves the
 * raw response, replaces the in-memory copy and reports "opening_result", but it does not call
 * waiting callbacks. loadSplashDisplays parks a callback and dispatches it at once through
 * loadDisplays. markSplashStarted and markSplashSuccess set flags that reportOpenAppTime reads
 * once to report "openapp_time".
 */
package com.netease.android.cloudgame.api.ad;

import com.netease.android.cloudgame.api.ad.model.SplashDisplays;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.JsonUtil;
import com.netease.android.cloudgame.utils.SpUtils;

import app.login.LoginStore;

import app.report.ReportService;

import app.report.ReportServiceHolder;

import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import logging.Logger;

import app.contract.SessionState;

import app.res2.ServiceLocator;

public final class SplashAdHelper {

    public static final SplashAdHelper INSTANCE = new SplashAdHelper();
    /**
     * Volatile because the network callback writes it while splash code reads it. Null means
     * nothing is loaded, the parse gave null, or the platform filter dropped the stored data.
     */
    private static volatile SplashDisplays splashDisplays;
    private static boolean splashStarted;
    private static boolean splashSuccess;
    private static boolean reported;
    /**
     * Guarded by the INSTANCE lock; it holds at most one callback waiting for dispatch.
     */
    private static Function1<? super SplashDisplays, Unit> pendingCallback;
    private static final String TAG = "ADS." + SplashAdHelper.class.getSimpleName();
    private static Runnable preloadTask = () -> {
        dispatchPendingCallback();
    };

    private SplashAdHelper() {
    }

    private final void cacheDisplays(SplashDisplays pdSplashDisplays) {
    }

    /**
     * Returns false only when stored data exists, the session is stopped and the session flag is
     * null; in that case the callback is not called. Every true path calls the callback exactly
     * once, so the caller must supply null when this returns false.
     */
    private final boolean loadDisplays(final Function1<? super SplashDisplays, Unit> pdSplashDisplaysCallback) {
        SplashDisplays resParsed;
        if (splashDisplays != null) {
            Logger.i(TAG, "get splash displays data from memory");
            pdSplashDisplaysCallback.invoke(splashDisplays);
            return true;
        }

        final String resString = SpUtils.INSTANCE.getString("splash_displays");
        if (resString == null || resString.length() == 0) {
            resParsed = null;
        } else {
            resParsed = JsonUtil.fromJsonSafe(resString, SplashDisplays.class);
        }

        cacheDisplays(resParsed);
        // In a stopped session, stored data is kept only if it fits the platform flag: true keeps
        // Ubix data, false keeps GroMore or Topon data, and anything else becomes null. The
        // filtered result is written to memory, so once it is non-null, later calls return it
        // directly.
        if (resParsed != null && ServiceLocator.get(SessionState.class).isStopped()) {
            Boolean isUbOnly = ServiceLocator.get(SessionState.class).getSessionFlag();
            if (isUbOnly != null) {
                Logger.i(TAG, "get splash displays data from cache, " + resParsed.getAdsId() + ' ' + resParsed.getAdsPlatform() + " ubOnly:" + isUbOnly);
                if (isUbOnly) {
                    splashDisplays = resParsed.isUbixPlatform() ? resParsed : null;
                } else {
                    splashDisplays = resParsed.isGroMorePlatform() || resParsed.isToponPlatform() ? resParsed : null;
                }
                pdSplashDisplaysCallback.invoke(splashDisplays);
                return true;
            } else {
                return false;
            }
        } else {
            // Outside a stopped session, or when nothing is stored, the stored copy (possibly
            // null) is taken unfiltered.
            splashDisplays = resParsed;
            pdSplashDisplaysCallback.invoke(splashDisplays);
            return true;
        }
    }

    private static void dispatchPendingCallback() {
        Function1<? super SplashDisplays, Unit> pending;
        // Taking and clearing the callback under the lock means two concurrent dispatches cannot
        // both run the same callback; the load itself runs outside the lock.
        synchronized (INSTANCE) {
            pending = pendingCallback;
            if (pending == null) {
                pending = null;
            }
            pendingCallback = null;
            Unit unit = Unit.INSTANCE;
        }
        Function1<? super SplashDisplays, Unit> callback = pending;
        if (callback != null) {
            if (INSTANCE.loadDisplays(callback)) {
                return;
            }
            // Covers the false case of loadDisplays, so every dispatched callback receives exactly
            // one call.
            callback.invoke(null);
        }
    }

    /**
     * The splash screen's request: the callback waits as the pending one and is handed the displays
     * from memory or the stored copy at once (null: none).
     */
    public static void loadSplashDisplays(Function1<? super SplashDisplays, Unit> callback) {
        // A callback still pending from another thread is overwritten here and is never called.
        synchronized (INSTANCE) {
            pendingCallback = callback;
        }
        dispatchPendingCallback();
    }

    public static void reportOpenAppTime() {
        // Only the first call reports; later calls return at once.
        if (reported) {
            return;
        }
        reported = true;
        Map<String, Object> map = new LinkedHashMap<>();
        // "res" is included only after markSplashStarted. display_type comes from the in-memory
        // data, or "" when there is none.
        if (splashStarted) {
            map.put("res", splashSuccess ? "success" : "fail");
            SplashDisplays current = splashDisplays;
            String displayType = current != null ? current.getDisplayType() : null;
            if(displayType == null) {
                displayType = "";
            }
            map.put("display_type", displayType);
        } else {
            map.put("display_type", "");
        }
        // Measured from CGApp's recorded launch time to this call.
        map.put("duration", System.currentTimeMillis() - CGApp.INSTANCE.getLaunchTime());
        ReportService report = ReportServiceHolder.INSTANCE.getService();
        report.userV2("openapp_time", map);
    }

    public static void preload() {
        // Runs before the request so that a callback already waiting is answered from memory or
        // storage instead of waiting for the network.
        preloadTask.run();
        final long startTime = System.currentTimeMillis();
        String rawUrl = ApiUrls.buildUrl(LoginStore.toApiPath("splash_displays"));
        (new SplashDisplaysRequest(rawUrl))
                .putParam("device_id", DevicesUtils.getDeviceId())
                .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
                // 核心：成功回调
                .setStringCallback(response -> onDisplaysFetched(startTime, response))
                // 核心：失败回调
                .setErrorCallback(SplashAdHelper::onPreloadError)
                .send();
    }


    /**
     * An instance method, reached through INSTANCE, unlike the static markSplashStarted.
     */
    public final void markSplashSuccess() {
        splashSuccess = true;
    }

    public static void markSplashStarted() {
        splashStarted = true;
    }

    /**
     * The raw string is stored before parsing, so the next start can read it in loadDisplays. If
     * parsing gives null, the in-memory copy becomes null.
     */
    private static void onDisplaysFetched(final long startTime, final String s) {
        long currentTime = System.currentTimeMillis();
        // For example, a request sent at 1000 and answered at 1350 costs 350; that number is
        // logged and reported as "duration".
        long duration = currentTime - startTime;
        // 成功日志
        Logger.i(TAG, "get splash displays data from net: " + s + ", costs: " + duration);
        SpUtils.INSTANCE.putString("splash_displays", s);
        splashDisplays = JsonUtil.fromJsonSafe(s, SplashDisplays.class);
        INSTANCE.cacheDisplays(splashDisplays);
        ReportService report = ReportServiceHolder.INSTANCE.getService();
        // A missing display type or ads id is reported as "", so the map never holds null.
        Pair[] pairs = new Pair[3];
        pairs[0] = TuplesKt.to("duration", duration);
        SplashDisplays current = splashDisplays;
        String value = current != null ? current.getDisplayType() : null;
        if (value == null) {
            value = "";
        }
        pairs[1] = TuplesKt.to("display_type", value);
        current = splashDisplays;
        value = current != null ? current.getAdsId() : null;
        if (value == null) {
            value = "";
        }
        pairs[2] = TuplesKt.to("ads_id", value);
        report.userV2("opening_result", MapsKt.mapOf(pairs));

    }

    /**
     * Only logs; the in-memory and stored copies stay as they were.
     */
    private static void onPreloadError(final int code, final String error) {
        // 错误日志
        Logger.w(TAG, "preload splash displays error: " + code + ", " + error);
    }
}
