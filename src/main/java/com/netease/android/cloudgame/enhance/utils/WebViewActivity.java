/*
 * Shows a web page in a full activity, with the given title in the action bar; it opens through
 * its ARouter path or through start. onCreate inflates the layout, configures the web view, wires
 * up the reload button and hides the action bar's right item. It then passes the launch intent to
 * onNewIntent, which sets the title and loads the URL. PageStateClient tracks loading and error
 * state from page events and toggles the loading and error views; unlike the overlay client, it
 * never changes the screen's own visibility. Back steps through web history unless the error view
 * is showing.
 */
package com.netease.android.cloudgame.enhance.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.activityresult.LayoutIds;
import app.activityresult.ViewIds;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.commonui.view.ActionBarLayout;
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.utils.UnreadBadgeService;

@Deprecated
@Route(path = "/libenhance/WebViewActivity")
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private View loadingView;
    private View errorView;
    /**
     * Last URL delivered by an intent; reloadPage loads it again.
     */
    private String url;

    private void reloadPage(View v) {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Returns without starting anything for a null context or an empty URL, so start never opens
     * the screen with nothing to load.
     */
    public static void start(Context context, String title, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(WebView webView) {
        if (webView == null) {
            return;
        }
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
        webSettings.setAppCachePath(getCacheDir().toString());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Third-party cookies are enabled through CookieManager, whose setAcceptThirdPartyCookies
        // exists only from API 21; hence the version check.
        CookieManager cookieManager = CookieManager.getInstance();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportZoom(false);
        webView.setWebChromeClient(new WebViewChromeClient());
        webView.setWebViewClient(new PageStateClient());
    }

    @Override
    public void onBackPressed() {
        // Goes back in web history only when there is history and the error view is hidden.
        // Otherwise, including when the web view is null, the activity finishes.
        if (webView != null && webView.canGoBack() && errorView.getVisibility() != View.VISIBLE) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(LayoutIds.webViewActivity);
        webView = findViewById(ViewIds.webView);
        loadingView = findViewById(ViewIds.loadingView);
        errorView = findViewById(ViewIds.errorView);
        findViewById(ViewIds.reloadButton).setOnClickListener(this::reloadPage);
        // The action bar may be absent; then only the hiding of the right item is skipped.
        ActionBarLayout actionBarLayout = getNormalActionBar();
        if (actionBarLayout != null) {
            actionBarLayout.setRightVisible(false);
        }
        initSettings(webView);
        onNewIntent(getIntent());
    }

    /**
     * Called for the first intent from onCreate and for every later one, and each call replaces
     * url. A missing title sets an empty message, and an empty URL leaves the current page loaded.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        String title = intent.getStringExtra("TITLE");
        url = intent.getStringExtra("URL");
        EmptyStateViewHolder emptyStateViewHolder = getNormalActionBar();
        if (emptyStateViewHolder != null) {
            emptyStateViewHolder.setMessage(TextUtils.isEmpty(title) ? "" : title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private final class PageStateClient extends android.webkit.WebViewClient {
        private boolean isLoading;
        /**
         * failingUrl holds the URL last passed to shouldOverrideUrlLoading, and only errors
         * reported for that URL set hasError.
         */
        private boolean hasError;
        private String failingUrl;

        @Override
        public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;
            update();
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clearing hasError at each page start hides an earlier error once a reload begins.
            hasError = false;
            isLoading = true;
            update();
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(this.failingUrl)) {
                hasError = true;
                update();
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // request.getUrl needs API 21, so older devices use only the legacy callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            String failUrl = request.getUrl().toString();
            if (!TextUtils.isEmpty(failUrl) && failUrl.equals(this.failingUrl)) {
                hasError = true;
                update();
            }
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView webView, final SslErrorHandler handler, final SslError error) {
            // SSL errors go, together with their handler, to UnreadBadgeService.handleSslError.
            UnreadBadgeService.INSTANCE.handleSslError(webView, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
            final Context context = webView.getContext();
            // Stored before the context check, so error matching still uses it when the method
            // returns false.
            failingUrl = url;
            if (context == null) {
                return false;
            }
            if (url.startsWith("weixin://")) { //接收到微信支付的跳转请求
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    ToastUtils.showToastRes(ResourceIdsPrimary.weixinOpenFailed);
                }
                return true;
            } else if (url.startsWith("alipays://")) { //接收到支付宝支付的跳转请求
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception ignored) {
                    ToastUtils.showToastRes(ResourceIdsPrimary.alipayOpenFailed);
                }
                return true;
            }
            return false;
        }

        /**
         * Only the two status views change; if either is null, the update is skipped.
         */
        private void update() {
            if (loadingView != null && errorView != null) {
                loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
            }
        }
    }

    private final class WebViewChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
            // Confirms the alert so the script continues, and shows its text as a toast instead of
            // a dialog.
            result.confirm();
            if (view.getContext() != null) {
                ToastUtils.showToastText(message);
            }
            return true;
        }
    }
}
