/*
 * Fetches one frame-tips entry by key over HTTP and delivers it as TipsData. fetchFrameTips builds
 * the URL and sends a FrameTipsRequest. The raw response string goes to parseFrameTips, and
 * transport errors go to notifyError. Parsing looks up the key inside the JSON response, then
 * posts the result to the CGApp handler, where notifySuccess calls either the success or the error
 * callback.
 */
package app.device;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback;
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;
import com.netease.android.cloudgame.plugin.export.data.TipsData;
import com.netease.android.cloudgame.utils.JsonUtil;

import org.json.JSONObject;

import logging.Logger;

public final class FrameTipsRepository {


    public static final FrameTipsRepository INSTANCE = new FrameTipsRepository();

    private FrameTipsRepository() {
    }

    private static void parseFrameTips(@NonNull String key, @Nullable ErrorCallback errorCallback, @Nullable ResponseCallback<TipsData> callback, @NonNull String response) {
        try {
            TipsData data = null;
            // The response must be a JSON object that holds the key itself. A missing or
            // non-object entry leaves data null; for example, {"other":{}} fetched with key "a"
            // gives null.
            JSONObject object = new JSONObject(response.toString()).optJSONObject(key);
            if (object != null) {
                data = JsonUtil.fromJsonSafe(object.toString(), TipsData.class);
            }

            // Copied into an effectively final local so the lambda can capture it.
            TipsData finalData = data;
            CGApp.INSTANCE.getHandler().post(() -> notifySuccess(finalData, errorCallback, callback));
        } catch (Exception e) {
            // Malformed JSON or any other parse failure is logged, then reported through the same
            // posted path as null data, so the error callback receives -1.
            Logger.error("DialogSettings", e);
            CGApp.INSTANCE.getHandler().post(() -> notifySuccess(null, errorCallback, callback));
        }
    }

    /**
     * Null data sends -1 and "invalid data" to errorCallback; otherwise only the success callback
     * fires. If the chosen callback is absent, nothing is reported.
     */
    private static void notifySuccess(@Nullable TipsData data, @Nullable ErrorCallback errorCallback, @Nullable ResponseCallback<TipsData> callback) {
        if (data == null) {
            if (errorCallback != null) {
                errorCallback.onError(-1, "invalid data");
            }
        } else {
            if (callback != null) {
                callback.onSuccess(data);
            }
        }
    }

    /**
     * Passes the transport code and message straight to errorCallback and logs them with the key.
     * Unlike parse results, this is not posted to the CGApp handler.
     */
    private static void notifyError(@Nullable ErrorCallback errorCallback, @NonNull String key, int code, @NonNull String errMsg) {
        if (errorCallback != null) {
            errorCallback.onError(code, errMsg);
        }
        Logger.log("DialogSettings", "key " + key + ", code " + code + ", errMsg " + errMsg);
    }

    public void fetchFrameTips(@NonNull String key,
                               @Nullable ResponseCallback<TipsData> callback,
                               @Nullable ErrorCallback errorCallback) {
        // The key fills the %s placeholder, so key "x" yields a path ending in
        // /api/v2/frame_tips/x.
        String url = ApiUrls.buildUrl("/api/v2/frame_tips/%s", key);
        new FrameTipsRequest(url)
                .setStringCallback(o -> parseFrameTips(key, errorCallback, callback, o))
                .setErrorCallback((code, errorMsg) -> notifyError(errorCallback, key, code, errorMsg))
                .send();
    }
}
