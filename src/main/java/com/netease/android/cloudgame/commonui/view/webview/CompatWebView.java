package com.netease.android.cloudgame.commonui.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.netease.android.cloudgame.utils.Callback;

/**
 * The app's web view: a {@link WebView} that can take third-party cookies, and that runs its
 * no-web-view error handler when its page can no longer be shown (its render process is gone).
 */
public class CompatWebView extends WebView {

    private Callback noWebViewErrorHandler;

    public CompatWebView(Context context) {
        super(context);
    }

    public CompatWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAcceptThirdPartyCookies(boolean accept) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, accept);
    }

    public void setNoWebViewErrorHandler(Callback handler) {
        noWebViewErrorHandler = handler;
    }

    void onNoWebView() {
        if (noWebViewErrorHandler != null) {
            noWebViewErrorHandler.call();
        }
    }
}
