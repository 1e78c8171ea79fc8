/*
 * Provides a dimmed overlay layout that hosts a web view with loading and error views and hides
 * itself when the area around the page is tapped. The constructor inflates the layout, configures
 * the web view, and wires up the reload button, the background tap and the no-WebView handler.
 * Content arrives through loadHtml, which renders an HTML string against the current API base URL.
 * EnhanceWebViewClient tracks loading and error state from page events; after each such event it
 * updates the two status views and makes the overlay visible again. onLayout compares width and
 * height on every pass, and setOrientation switches between wide side padding in landscape and
 * narrow padding in portrait.
 */
package com.netease.android.cloudgame.enhance.utils;

import android.annotation.SuppressLint;
import com.netease.android.cloudgame.network.ApiUrls;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import app.activityresult.ApplicationHolder;
import app.activityresult.LayoutIds;
import app.activityresult.ViewIds;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.UnreadBadgeService;

public final class EnhanceWebView extends RelativeLayout {
    private final com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView;
    private final View loadingView;
    private final View errorView;
    /**
     * Target of the reload button. loadHtml sets it to empty, and while it is empty the reload
     * button does nothing.
     */
    private String currentUrl;

    /**
     * Orientation last applied by setOrientation. It starts false to match the landscape padding
     * the constructor sets.
     */
    private boolean vertical = false;
    /**
     * Side padding for landscape, converted from 128 dp. Portrait uses verticalPadding on every
     * side instead.
     */
    int horizontalPadding = ScreenUtils.dpToPx(128);
    int verticalPadding = ScreenUtils.dpToPx(24);

    /**
     * Click handler for the reload button. Loading currentUrl again makes the client's page-start
     * and error handling run again.
     */
    private void reload(View v) {
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.loadUrl(currentUrl);
        }
    }

    /**
     * Click handler for the overlay itself, so v is this view. When a child has focus, the tap
     * first tries to close the soft keyboard and clears the focus. The overlay is hidden on that
     * same tap only if hideSoftInputFromWindow returns false, so a tap that closes the keyboard
     * leaves the page open. With nothing focused, the overlay is hidden at once.
     */
    private void hideKeyboardAndHide(View v) {
        View focusedChild = getFocusedChild();
        if (focusedChild != null) {
            boolean isSoftInputVisible = ((InputMethodManager)
                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusedChild.getWindowToken(), 0);
            focusedChild.clearFocus();
            if (!isSoftInputVisible) {
                // hide enhancer
                v.setVisibility(View.GONE);
            }
        } else {
            // hide enhancer
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Passed to the web view as its no-WebView error handler, so the whole overlay is hidden in
     * that case.
     */
    private void hide() {
        setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView) {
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
        webSettings.setAppCachePath(this.getContext().getCacheDir().toString());
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportZoom(false);
        // Appends a token to the platform's default user agent instead of replacing it, so the
        // default identifiers are kept.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " NCGRuntime");
        // The chrome client turns JavaScript alerts into toasts, and the view client drives the
        // loading and error views.
        webView.setWebChromeClient(new EnhanceChromeClient());
        webView.setWebViewClient(new EnhanceWebViewClient());
    }

    public EnhanceWebView(Context context) {
        this(context, null);
    }

    public EnhanceWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here. Field initializers have already run by the time super
     * returns, so the paddings below hold their dp values. The first padding is the landscape one
     * because vertical starts false.
     */
    public EnhanceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0x99000000);
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The layout must be inflated into this view before the findViewById calls below, which
        // look up the web view, the status views and the reload button in it.
        LayoutInflater.from(context).inflate(LayoutIds.enhanceWebView, this);
        webView = findViewById(ViewIds.webView);
        loadingView = findViewById(ViewIds.loadingView);
        errorView = findViewById(ViewIds.errorView);
        findViewById(ViewIds.reloadButton).setOnClickListener(this::reload);
        initWebView(webView);
        setOnClickListener(this::hideKeyboardAndHide);
        // Gives the web view a click listener that does nothing.
        webView.setOnClickListener(EnhanceWebView::onWebViewClick);
        webView.setNoWebViewErrorHandler(this::hide);
    }

    /**
     * Does nothing; it exists only to be registered as the web view's click listener.
     */
    private static void onWebViewClick(View ignore) {
    }

    /**
     * Renders an HTML string with the current API base URL plus a fixed query as its base, so
     * relative URLs in the markup resolve against that address; no history URL is passed. Clearing
     * currentUrl first makes the reload button a no-op for this content.
     */
    public final void loadHtml(String html) {
        currentUrl = "";
        webView.loadDataWithBaseURL(ApiUrls.current.baseUrl + "?seq=100", html,
                "text/html", "utf-8", null);
    }

    /**
     * Checks orientation again on every layout pass. A view 1080 px wide and 1920 px tall counts
     * as vertical, while equal width and height counts as horizontal.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        boolean vertical = (r - l) < (b - t);
        setOrientation(vertical);
    }

    /**
     * The equality check returns early, so repeated layout passes with the same shape do not reset
     * the padding. With the defaults, portrait pads 24 dp on all sides, and landscape pads 128 dp
     * left and right and 24 dp top and bottom.
     */
    public final void setOrientation(boolean vertical) {
        if (this.vertical == vertical) {
            return;
        }
        this.vertical = vertical;
        // 横屏切换到竖屏，自行处理布局，仅修改Padding
        int left = vertical ? verticalPadding : horizontalPadding;
        int top = verticalPadding;
        int right = vertical ? verticalPadding : horizontalPadding;
        int bottom = verticalPadding;
        setPadding(left, top, right, bottom);
    }

    /**
     * Keeps page state across callbacks. failingUrl is the URL most recently passed to
     * shouldOverrideUrlLoading, and errors count only when they are reported for that URL, so
     * failures of any other URL leave the error view unchanged.
     */
    private final class EnhanceWebViewClient extends com.netease.android.cloudgame.commonui.view.webview.CompatWebViewClient {
        private boolean isLoading;
        private boolean hasError;
        private String failingUrl;

        @Override
        public void onPageFinished(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String url) {
            super.onPageFinished(view, url);
            isLoading = false;
            update();
        }

        @Override
        public void onPageStarted(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page start clears the earlier error, so the error view disappears as soon as a
            // reload begins.
            hasError = false;
            isLoading = true;
            update();
        }

        @Override
        public void onReceivedError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A null or empty failingUrl, or one that differs from the last overridden URL, is
            // ignored.
            if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(this.failingUrl)) {
                hasError = true;
                update();
            }
        }

        @Override
        public void onReceivedError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // request.getUrl needs API 21, so older devices rely on the legacy callback above.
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
        public void onReceivedSslError(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, final SslErrorHandler handler, final SslError error) {
            // SSL errors are handed, together with their handler, to
            // UnreadBadgeService.handleSslError; this client makes no decision itself.
            UnreadBadgeService.INSTANCE.handleSslError(webView, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.netease.android.cloudgame.commonui.view.webview.CompatWebView webView, String url) {
            final Context context = webView.getContext();
            // The URL is recorded before the context check, so error matching still uses it when
            // the method then returns false.
            failingUrl = url;
            if (context == null) {
                return false;
            }
            // Payment schemes are opened with an ACTION_VIEW intent. If starting it throws, for
            // example when no app handles the scheme, a toast reports the failure. Both outcomes
            // return true, which keeps the web view from loading the scheme itself; any other URL
            // returns false and loads normally.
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
         * Shows the loading view while isLoading is set and the error view while hasError is set,
         * so both can be visible after an error during a load. It also makes the overlay visible
         * again, even after a tap has hidden it. If either status view is missing from the layout,
         * nothing changes, including the overlay's visibility.
         */
        private void update() {
            if (loadingView != null && errorView != null) {
                loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                errorView.setVisibility(hasError ? View.VISIBLE : View.GONE);
                // show enhancer
                EnhanceWebView.this.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static because it uses no state of the enclosing view.
     */
    private final static class EnhanceChromeClient extends com.netease.android.cloudgame.commonui.view.webview.CompatWebChromeClient {

        @Override
        public boolean onJsAlert(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String url, String message, JsResult result) {
            // Confirms the alert at once so the page's script continues, shows the message as a
            // toast while the view still has a context, and returns true so no alert dialog
            // appears.
            result.confirm();
            if (view.getContext() != null) {
                ToastUtils.showToastText(message);
            }
            return true;
        }

        /**
         * Page titles are ignored.
         */
        @Override
        public void onReceivedTitle(com.netease.android.cloudgame.commonui.view.webview.CompatWebView view, String title) {

        }
    }
}
