/*
 * Obtains a risk token from the security SDK, optionally after asking the server whether a scene
 * needs an anti-spam check. checkAntiSpam sends a GET with the scene, reads need_anti_spam from
 * the JSON reply, and on the main handler either calls fetchToken or returns null. fetchToken
 * works only after onResult has recorded a successful SDK init. It counts pending requests so that
 * sensor collection stays on while any request is outstanding. Every token result is delivered
 * through the main handler, with null for any failure.
 */
package app.verify;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ParamCallback;
import com.netease.mobsec.InitCallback;
import com.netease.mobsec.WatchMan;

import org.json.JSONObject;

import logging.Logger;

import yidun.YidunPlugin;

import app.res2.PluginBase;

public final class WatchManService implements PluginBase.BaseApi, InitCallback {
    private final String tag = "YidunWatchManService";

    // Stops sensor collection once the last pending token request has finished.
    private static final void finishSensorCollect(WatchManService service, int code, ParamCallback callback, String token) {
        // This decrement pairs with the increment in fetchToken. Two overlapping requests take the
        // count from 0 to 1 to 2, then their results take it from 2 to 1 to 0. Only the last
        // result turns sensor collection off.
        service.pendingTokenCount--;
        if (service.pendingTokenCount == 0) {
            Logger.info(service.tag, "stop collect sensor");
            WatchMan.setSeniorCollectStatus(false);
        }
        // Only code 200 passes the token on; any other code yields null.
        if (code == 200) {
            callback.call(token);
        } else {
            callback.call(null);
        }
    }

    private static final void retryGetToken(WatchManService service, ParamCallback callback) {
        service.fetchToken(callback);
    }

    private static final void returnNullToken(ParamCallback callback) {
        callback.call(null);
    }

    /**
     * errorCallback may be null, and the failure is logged either way.
     */
    private static final void onAntiSpamFailed(WatchManService service, SimpleHttp.ErrorCallback callback, int code, String msg) {
        Logger.warn(service.tag, "check yidun antispam, code = " + code + ", msg = " + msg);
        if (callback != null) {
            callback.onError(code, msg);
        }
    }

    private static final void onTokenReceived(WatchManService service, ParamCallback callback, int code, String msg, String token) {
        Logger.info(service.tag, "getToken result, code " + code + ", msg " + msg + ", token " + (token == null ? null : "***"));
        // Posted to the main handler, so the counter change and the caller's callback run on that
        // handler's thread, whatever thread the SDK reports on.
        CGApp.INSTANCE.getHandler().post(() -> finishSensorCollect(service, code, callback, token));
    }

    private static final void onAntiSpamResult(WatchManService service, int scene, ParamCallback callback, String response) {
        boolean needCheck = false;
        try {
            // A malformed reply or a missing key leaves needCheck false, so the caller gets a null
            // token.
            needCheck = new JSONObject(response).optBoolean("need_anti_spam", false);
        } catch (Exception e) {
            Logger.error(service.tag, e);
        }
        Logger.info(service.tag, "scene " + scene + ", needCheck " + needCheck);
        if (needCheck) {
            CGApp.INSTANCE.getHandler().post(() -> retryGetToken(service, callback));
        } else {
            CGApp.INSTANCE.getHandler().post(() -> returnNullToken(callback));
        }
    }

    /**
     * Number of token requests started but not yet finished. It rises in fetchToken and falls in
     * the posted finish step.
     */
    private int pendingTokenCount;
    /**
     * Written by onResult and read by fetchToken, and volatile so the latest value is seen. It is
     * true only after an init result of 200.
     */
    private volatile boolean sdkReady;

    @Override
    public void onUnregister() {
        PluginBase.BaseApi.CallbackHelper.onUnregister(this);
    }

    public final void checkAntiSpam(int scene, ParamCallback<String> callback, SimpleHttp.ErrorCallback errorCallback) {
        String url = ApiUrls.buildUrl("/api/v1/yidun/anti_spam_check");
        WatchManService service = this;
        new AntiSpamRequest(url)
                .putParam("anti_spam_scene", scene)
                .setStringCallback(response -> onAntiSpamResult(service, scene, callback, response))
                .setErrorCallback((code, msg) -> onAntiSpamFailed(service, errorCallback, code, msg))
                .send();
    }

    @Override
    public void onRegister() {
        PluginBase.BaseApi.CallbackHelper.onRegister(this);
    }

    public final void fetchToken(ParamCallback<String> callback) {
        // Before init succeeds, this asks the plugin to ensure init and answers null at once. The
        // request is not counted, so collection is not started.
        if (!sdkReady) {
            YidunPlugin.getInstance().ensureWatchManInit();
            callback.call(null);
            return;
        }
        Logger.info(this.tag, "get token task count " + pendingTokenCount);
        // Post-increment: collection starts only when the count was 0 before this request.
        if (pendingTokenCount++ == 0) {
            Logger.info(tag, "start collect sensor");
            WatchMan.setSeniorCollectStatus(true);
        }
        WatchManService service = this;
        // 5000 is the timeout handed to the SDK. The result returns through onTokenReceived, which
        // always ends in finishSensorCollect.
        WatchMan.getTokenAsync(5000, (code, msg, token) -> onTokenReceived(service, callback, code, msg, token));
    }

    @Override
    public void onResult(int code, String msg) {
        Logger.info(this.tag, "initWatchMan result, code " + code + ", msg " + msg);
        this.sdkReady = code == 200;
    }
}
