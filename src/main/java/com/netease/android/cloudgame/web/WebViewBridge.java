package com.netease.android.cloudgame.web;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Between a {@link WebViewEx} and its host's {@link WebViewListener}: hands on the page's loading
 * (a page starting, a page ready after it finished, errors), its URLs and its full-screen views,
 * and the page's commands. The script it injects gives the page {@code window.NCGJsBridge.send},
 * which posts a command (a handle and its action) as an alert the web view hands back here.
 */
final class WebViewBridge {

    private static final String KEY_HANDLE = "ncg_handle";
    private static final String KEY_ACTION = "ncg_action";

    private WebViewListener listener = new EmptyWebListener();

    void setListener(WebViewListener listener) {
        this.listener = listener != null ? listener : new EmptyWebListener();
    }

    String bridgeScript() {
        return "(function(){var b=window.NCGJsBridge=window.NCGJsBridge||{};if(b.send)return;"
                + "b.send=function(h,a){alert(JSON.stringify({" + KEY_HANDLE + ":String(h)," + KEY_ACTION
                + ":a==null?'':String(a)}))};})()";
    }

    /** A command the page sent through the injected script goes to the listener; any other alert is not handled. */
    boolean handlePrompt(String message) {
        if (TextUtils.isEmpty(message) || !message.startsWith("{")) {
            return false;
        }
        try {
            JSONObject command = new JSONObject(message);
            if (!command.has(KEY_HANDLE)) {
                return false;
            }
            listener.onEvent(command.getString(KEY_HANDLE), command.optString(KEY_ACTION));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    boolean interceptUrl(String url) {
        return listener.interceptUrl(url);
    }

    boolean shouldOverrideUrl(String url) {
        return listener.shouldOverrideUrl(url);
    }

    boolean handleUrlScheme(CompatWebView webView, String url) {
        return listener.handleUrlScheme(webView, url);
    }

    /** A page starts loading. */
    void onPageStarted(CompatWebView webView, String url, Bitmap favicon) {
        listener.onReceivedIcon(webView, url, favicon);
    }

    /** The finished page has content: the host takes it as loaded. */
    void runJs(CompatWebView webView, String url) {
        listener.onPageStarted(webView, url);
    }

    void onReceivedError(CompatWebView webView, int errorCode, String description, String failingUrl) {
        listener.onReceivedError(webView, errorCode, description, failingUrl);
    }

    /** Hosts show the title they were opened with, not the page's. */
    void onReceivedTitle(CompatWebView webView, String title) {
    }

    void onShowCustomView(View view) {
        listener.onShowCustomView(view);
    }

    void onHideCustomView(View view) {
        listener.onHideCustomView(view);
    }
}
