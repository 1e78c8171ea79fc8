package com.netease.android.cloudgame.enhance.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import app.activityresult.DialogStrings;
import app.activityresult.LayoutIds;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.UnreadBadgeService;

import logging.Logger;

import org.json.JSONObject;

public class GamePayActivity extends BaseActivity {
    /**
     * Written by start and taken by onCreate; it is static because the callback cannot travel in
     * the intent. A second start before onCreate replaces the first callback, which then never
     * runs.
     */
    private static ResultCallback pendingCallback;
    /**
     * Callback owned by the running payment screen. Every path that calls it sets it to null right
     * after, so it runs at most once per start.
     */
    private static ResultCallback activeCallback;
    private GamePayWebView webView;

    public interface ResultCallback {
        void onResult();
    }

    /**
     * onCreate takes the callback, so it has to be stored before the new activity is created. The
     * log call records both URLs.
     */
    public static void start(Activity activity, String gameUrl, String redirectUrl,
                             ResultCallback callback) {
        Intent intent = new Intent(activity, GamePayActivity.class);
        intent.putExtra("url", gameUrl);
        intent.putExtra("replaceUrl", redirectUrl);
        activity.startActivity(intent);
        pendingCallback = callback;
        Logger.info("GamePayActivity", gameUrl, redirectUrl);
    }

    /**
     * Request code 1 matches the one used when a payment app is opened from the web view. The
     * result code and data are ignored: any return fires the callback and closes the screen. The
     * onDestroy that follows finish then skips the callback, which is already cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (activeCallback != null) {
                activeCallback.onResult();
                activeCallback = null;
            }
            finish();
        }
    }

    /**
     * Back does not step through web history; it runs the base behaviour first and then reports.
     */
    @Override
    public void onBackPressed() {
        // The callback is cleared after it runs here, so onDestroy does not fire it again.
        super.onBackPressed();
        if (activeCallback != null) {
            activeCallback.onResult();
            activeCallback = null;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes over the callback parked by start and clears the static slot, so a later launch
        // without start finds no callback.
        activeCallback = pendingCallback;
        pendingCallback = null;

        // The loading view is added after the web view, so it draws on top, centered at 108 dp
        // square. initSettings creates the web view invisible.
        FrameLayout layout = new FrameLayout(this);
        webView = new GamePayWebView(this);
        layout.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View loading = LayoutInflater.from(this).inflate(
                LayoutIds.gamePayLoading, layout, false);
        int dim = ExtFunctionsKt.dpToPx(108, this);
        layout.addView(loading, new FrameLayout.LayoutParams(dim, dim, Gravity.CENTER));
        setContentView(layout);

        // Reuses onNewIntent for the first load, so the page URL and the follow-up URL are read in
        // one place.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // release runs before super.onDestroy. Setting the field to null makes any later
        // onNewIntent call skip loading.
        if (webView != null) {
            webView.release();
        }
        webView = null;
        // Runs only if the callback has not already been called and cleared elsewhere.
        if (activeCallback != null) {
            activeCallback.onResult();
            activeCallback = null;
        }
        super.onDestroy();
    }

    /**
     * A missing or empty URL falls back to the built-in default, and so does a null intent; with a
     * null intent the previous follow-up URL also stays in place. The follow-up URL is set before
     * loadUrl so onPageFinished sees it for that load.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = "https://cloudgame.example";
        if (intent != null) {
            url = intent.getStringExtra("url");
            if (webView != null) {
                webView.setReplaceUrl(intent.getStringExtra("replaceUrl"));
            }
            if (url == null || TextUtils.isEmpty(url)) {
                url = "https://cloudgame.example";
            }
        }
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Web view for the payment page. replaceUrl is used up on the first finished page.
     */
    private static class GamePayWebView extends com.netease.android.cloudgame.commonui.view.webview.CompatWebView {
        private String replaceUrl;

        public GamePayWebView(Context context) {
            super(context);
            initSettings(this);
        }

        /**
         * Uses the same settings as the overlay web view, except that the user agent is left
         * unchanged. The view starts INVISIBLE.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void initSettings(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView) {
            if (webView == null) {
                return;
            }
            webView.setAcceptThirdPartyCookies(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getContext().getCacheDir().toString());
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            webSettings.setSupportZoom(false);
            webView.setWebChromeClient(new GamePayChromeClient());
            webView.setWebViewClient(new GamePayWebViewClient());
            webView.setVisibility(View.INVISIBLE);
        }

        private final class GamePayWebViewClient extends com.netease.android.cloudgame.commonui.view.webview.CompatWebViewClient {
            @Override
            public void onPageFinished(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, String url) {
                super.onPageFinished(webView, url);
                // Navigates to the follow-up URL after a page finishes, then clears it so the
                // follow-up page's own onPageFinished does not navigate again. For example, the
                // game URL finishes, the script sets location to the follow-up URL, and the next
                // finish finds replaceUrl null.
                if (!TextUtils.isEmpty(replaceUrl)) {
                    // quoted as a JavaScript string literal so the URL cannot break out of it
                    GamePayWebView.this.loadUrl("javascript:window.location.href=" + JSONObject.quote(replaceUrl));
                    replaceUrl = null;
                }
            }

            @Override
            public void onPageStarted(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            /**
             * Shared by both error callbacks. Every error is logged, but a toast appears only when
             * the failure is for the page currently shown. An empty current or failing URL stops
             * after logging.
             */
            private void reportError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, int errorCode, String description, String failingUrl) {
                String currUrl = webView.getUrl();
                Logger.error("GamePayActivity", errorCode, description, failingUrl, currUrl);
                if (TextUtils.isEmpty(currUrl) || TextUtils.isEmpty(failingUrl)) {
                    return;
                }
                // A failing URL that differs only by a slash before the query also matches: one
                // ending in /path/?x=1 becomes /path?x=1 and then equals a current URL ending that
                // way. The toast shows the load-error text, a colon and the description.
                if (currUrl.equals(failingUrl) || currUrl.equals(failingUrl.replace("/?", "?"))) {
                    ToastUtils.showIconToast(CGApp.INSTANCE.getApplication().getString(DialogStrings.loadError) + ":" + description);
                }
            }

            @Override
            public final void onReceivedError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                reportError(webView, errorCode, description, failingUrl);
            }

            @Override
            public final void onReceivedError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // On older devices the defaults are kept. Below API 21 the URL stays null, so
                // reportError only logs. Below API 23 the code is -1 and the description is empty.
                String failFromApi21 = null;
                int errorCodeFromApi23 = -1;
                String descriptionFromApi23 = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    failFromApi21 = request.getUrl().toString();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorCodeFromApi23 = error.getErrorCode();
                    descriptionFromApi23 = String.valueOf(error.getDescription());
                }
                reportError(webView, errorCodeFromApi23, descriptionFromApi23, failFromApi21);
            }

            @Override
            public void onReceivedSslError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, final SslErrorHandler handler, final SslError error) {
                // SSL errors go, together with their handler, to
                // UnreadBadgeService.handleSslError.
                UnreadBadgeService.INSTANCE.handleSslError(webView, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, String url) {
                final Context context = webView.getContext();
                if (context == null) {
                    return false;
                }
                // The web view is built with the activity as its context, which is cast to
                // Activity here. Payment links open through startActivityForResult with request
                // code 1, so the return from the payment app reaches onActivityResult. Any
                // exception, including a failed cast or no app for the scheme, ends in a toast.
                // Both branches return true, so the web view never loads these schemes.
                if (url.startsWith("weixin://")) { //接收到微信支付的跳转请求
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) context).startActivityForResult(intent, 1);
                    } catch (Exception ignored) {
                        ToastUtils.showToastRes(ResourceIdsPrimary.weixinOpenFailed);
                    }
                    return true;
                } else if (url.startsWith("alipays://")) { //接收到支付宝支付的跳转请求
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) context).startActivityForResult(intent, 1);
                    } catch (Exception ignored) {
                        ToastUtils.showToastRes(ResourceIdsPrimary.alipayOpenFailed);
                    }
                    return true;
                }
                return false;
            }
        }

        /**
         * Loads about:blank to stop the page, detaches the view from its parent and removes its
         * children. destroy is then called 50 ms later on CGApp's handler instead of at once.
         */
        public final void release() {
            loadUrl("about:blank");
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            removeAllViewsInLayout();
            CGApp.INSTANCE.getHandler().postDelayed(this::destroy, 50);
        }

        /**
         * Must be called before loadUrl for the follow-up to apply to that load.
         */
        public void setReplaceUrl(String replaceUrl) {
            this.replaceUrl = replaceUrl;
        }
    }

    private final static class GamePayChromeClient extends com.netease.android.cloudgame.commonui.view.webview.CompatWebChromeClient {

        @Override
        public boolean onJsAlert(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String url, String message, JsResult result) {
            // Returning false leaves alerts to the WebView's default handling.
            return false;
        }

        @Override
        public void onReceivedTitle(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String title) {

        }
    }
}
