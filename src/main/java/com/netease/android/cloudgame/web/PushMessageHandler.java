/*
 * Connects a WebView page with the push service. The page calls push with a JSON action, which
 * runs on the WebView's UI thread and either pauses or starts pushing, shows a notification, or
 * turns forwarding on or off. While forwarding is on, data from the service listener reaches the
 * page through the onPushMessage bridge call. attachWebView registers the listener and
 * detachWebView removes it.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.core.view.ViewCompat;

import app.contract.DataListener;
import app.push.NotifyHandler;
import app.res2.ServiceLocator;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

final class PushMessageHandler implements DataListener {

    private WebViewEx webView;
    /**
     * Off until the page sends handleMsg; while it is off, push data from the service is dropped.
     */
    private boolean pushEnabled = false;

    public PushMessageHandler() {
    }

    private IUIPushService pushService() {
        return ServiceLocator.INSTANCE.getService("push", IUIPushService.class);
    }

    /**
     * Logs any exception from parsing or from the push service calls, so it doesn't escape the
     * posted runnable.
     */
    private void safeHandlePush(String json) {
        try {
            handlePushJson(json);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Invalid JSON, an empty string and a missing action are ignored. Unknown actions match no
     * case and have no effect.
     */
    private void handlePushJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONObject payload;
        try {
            payload = new JSONObject(json);
        } catch (JSONException e) {
            Logger.error(e);
            return;
        }
        String action = payload.optString("action");
        Logger.debugFormat("HandlePush", "action %s", action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case "start":
                pushService().pausePush();
                break;
            case "notify":
                // notify needs a WebView whose context is an Activity that is not finishing, plus
                // a title or a body. A title with an empty body still shows.
                if (webView == null) {
                    break;
                }
                Context ctx = webView.getContext();
                if (ctx instanceof Activity) {
                    Activity activity = (Activity) ctx;
                    if (activity.isFinishing()) {
                        return;
                    }
                    String title = payload.optString("title", "");
                    String body = payload.optString("body", "");
                    if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
                        return;
                    }
                    NotifyHandler.showSimpleNotification(activity, title, body);
                }
                break;
            case "handleMsg":
                pushEnabled = true;
                break;
            case "stop":
                pushEnabled = false;
                break;
            case "send":
                String msg = payload.optString("msg");
                if (!TextUtils.isEmpty(msg)) {
                    pushService().startPush(msg);
                }
                break;
        }
    }

    @SuppressLint("AddJavascriptInterface")
    public void attachWebView(WebViewEx webView) {
        this.webView = webView;
        pushService().addListener(this);
    }

    public void detachWebView() {
        pushService().removeListener(this);
        this.webView = null;
    }

    /**
     * Data reaches the page's onPushMessage bridge only while pushEnabled is true and the WebView
     * is attached.
     */
    @Override
    public void onDataUpdate(Object source, String data) {
        if (!pushEnabled) {
            // messages are forwarded only after the page sent "handleMsg"
            return;
        }
        if (webView != null && ViewCompat.isAttachedToWindow(webView)) {
            webView.postCallBridgeOneArg("onPushMessage", data);
        }
    }

    /**
     * JavaScript calls this off the main thread. Posting to the WebView moves the work to its UI
     * thread, and calls made while no WebView is attached are dropped.
     */
    @JavascriptInterface
    public void push(String jsonParam) {
        if (webView != null) {
            webView.post(() -> safeHandlePush(jsonParam));
        }
    }
}
