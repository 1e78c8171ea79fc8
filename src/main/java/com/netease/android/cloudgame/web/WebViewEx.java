/*
 * A WebView that hosts web pages and talks to them through a WebViewBridge. The constructor runs
 * initSettings, which configures settings and installs inner WebClient and ChromeClient objects.
 * These forward page, error, title, URL and custom-view events to the bridge, and they reinject
 * its script on page start, progress and finish. Native calls into the page go through the
 * postCallBridge* methods, which hop to the main looper and end in evaluateJs. PendingJs defers a
 * bridge run until the page has content height and is flushed on invalidate. File-chooser results
 * return through filePathCallback and onFileChooserResult.
 */
package com.netease.android.cloudgame.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;

import androidx.core.view.ViewCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.commonui.view.webview.CompatWebChromeClient;
import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;
import com.netease.android.cloudgame.commonui.view.webview.CompatWebViewClient;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.netease.android.cloudgame.utils.DevicesUtils;
import com.netease.android.cloudgame.utils.UnreadBadgeService;
import com.netease.android.cloudgame.utils.ViewUtils;

import java.util.Locale;

import logging.Logger;

import app.contract.GameRegistry;
import app.contract.RoomController;
import app.report.ReportServiceHolder;
import app.res2.ServiceLocator;
import app.resources.ResourceIdsPrimary;
import app.toast.ToastUtils;

public final class WebViewEx extends CompatWebView {

    /**
     * Created in initSettings, so it is non-null once the constructor returns. The clients and
     * setDelegate depend on it.
     */
    private WebViewBridge bridge;
    /**
     * Field initializers run only after the superclass constructor finishes, so this field is null
     * during that time. The null checks in onPageFinished and invalidate cover overrides reached
     * that early.
     */
    private final PendingJs pendingJs = new PendingJs();
    /**
     * Holds the page's chooser callback between onShowFileChooser and onFileChooserResult. It is
     * null when no chooser is open.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    /**
     * Tied to the main looper, so postCallBridge* may be called from any thread while scripts
     * still run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final JsHolder jsHolder = new JsHolder();
    /**
     * Kept as one instance so release can cancel exactly the Runnable that focusAndResume posted.
     */
    private final Runnable resumeTask = this::evalResume;
    /**
     * True only on API 23 for one device, matched by its model, device and manufacturer strings.
     * In that case evaluateJs uses evaluateJavascript instead of loading a javascript: URL.
     */
    private final boolean useEvaluateJs = Build.VERSION.SDK_INT == 23
            && "M2 E".equalsIgnoreCase(Build.MODEL) && "M2E".equalsIgnoreCase(Build.DEVICE)
            && "Meizu".equalsIgnoreCase(Build.MANUFACTURER);

    public WebViewEx(Context context) {
        super(context);
        initSettings();
    }

    /**
     * A context that is not an Activity counts as not finishing, so evaluateJs goes ahead.
     */
    private boolean isActivityFinishing() {
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    /**
     * Gives destroy a way to reach the real WebView teardown later, because this class overrides
     * destroy itself.
     */
    private void doDestroy() {
        super.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        bridge = new WebViewBridge();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        if (getContext() != null) {
            //noinspection deprecation
            settings.setAppCachePath(getContext().getCacheDir().toString());
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Extends the platform's default user agent through DevicesUtils.buildUserAgent instead of
        // replacing it.
        settings.setUserAgentString(DevicesUtils.buildUserAgent(settings.getUserAgentString()));
        settings.setSupportZoom(false);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());
        setAcceptThirdPartyCookies(true);
    }

    /**
     * Arguments are wrapped in single quotes as given. For example, funName onPay and arg1 ok
     * produce window.NCGJsBridge.onPay('ok').
     */
    private void callBridgeOneArg(String funName, String arg1) {
        String script = String.format(Locale.US, "window.NCGJsBridge.%s('%s')", funName, arg1);
        evaluateJs(script);
    }

    private void callBridgeTwoArgs(String funName, String arg1, String arg2) {
        String script = String.format(Locale.US, "window.NCGJsBridge.%s('%s','%s')", funName, arg1,
                arg2);
        evaluateJs(script);
    }

    /**
     * The long is formatted with %d but still quoted, so 42 and a give
     * window.NCGJsBridge.f('42','a') and the page receives a string.
     */
    private void callBridgeWithLong(String funName, long arg1, String arg2) {
        String script = String.format(Locale.US, "window.NCGJsBridge.%s('%d','%s')", funName, arg1,
                arg2);
        evaluateJs(script);
    }

    private void callBridgeThreeArgs(String funName, String arg1, String arg2, String arg3) {
        String script = String.format(Locale.US, "window.NCGJsBridge.%s('%s','%s','%s')", funName,
                arg1, arg2, arg3);
        evaluateJs(script);
    }

    /**
     * Raises a page alert with the message resume. onJsAlert confirms it and returns before any
     * other handling.
     */
    private void evalResume() {
        evaluateJs("alert('resume')");
    }

    /**
     * Runs on page start, on every progress change and on page finish, so the bridge script is
     * evaluated many times per load.
     */
    private void injectJsBridge() {
        Logger.info("WebViewEx", "try inject js bridge");
        evaluateJs(bridge.bridgeScript());
    }

    public final JsHolder getJsHolder() {
        return jsHolder;
    }

    /** A page, not the blank one {@link #release} leaves, is loaded. */
    public final boolean isLoaded() {
        // A null or empty URL, or about:blank, counts as not loaded.
        String url = getUrl();
        return !TextUtils.isEmpty(url) && !"about:blank".equals(url);
    }

    /**
     * After this, isLoaded reports false, and a resume alert still waiting from focusAndResume is
     * cancelled.
     */
    public void release() {
        loadUrl("about:blank");
        removeCallbacks(resumeTask);
    }

    /**
     * Holds at most one deferred bridge run. A later queued URL overwrites an earlier one.
     */
    private class PendingJs {
        private boolean pending = false;
        private String pendingUrl = "";

        /**
         * Runs the queued URL once the page has positive content height, then clears the queue.
         * Until then, each invalidate call retries.
         */
        private void flushPending() {
            if (!pending) {
                return;
            }
            if (isPageReady()) {
                bridge.runJs(WebViewEx.this, pendingUrl);
                pending = false;
                pendingUrl = "";
            }
        }

        private boolean isPageReady() {
            // A content height of zero is taken to mean the page has not rendered yet.
            return getContentHeight() > 0;
        }

        /**
         * Runs immediately when the page is ready; otherwise it stores url for flushPending. An
         * immediate run clears the flag but leaves any older pendingUrl in place.
         */
        private void runOrQueue(String url) {
            if (isPageReady()) {
                bridge.runJs(WebViewEx.this, url);
                pending = false;
            } else {
                pending = true;
                pendingUrl = url;
            }
        }
    }

    private final class WebClient extends CompatWebViewClient {
        @Override
        public final void onPageFinished(CompatWebView webView, String url) {
            super.onPageFinished(webView, url);
            Logger.debugFormat("WebViewEx", "onPageFinished %s", url);
            // The bridge run for the finished URL may be deferred until content appears. The
            // bridge script is then injected again.
            if (pendingJs != null) {
                pendingJs.runOrQueue(url);
            }
            injectJsBridge();
        }

        @Override
        public final void onPageStarted(CompatWebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            Logger.debugFormat("WebViewEx", "onPageStarted %s", url);
            // A URL the bridge claims for external handling stops this load and is opened with an
            // ACTION_VIEW intent. Any other URL gets the script injected early, and the bridge is
            // told the page started.
            if (bridge.interceptUrl(url)) {
                webView.stopLoading();
                openExternalUrl(url);
            } else {
                injectJsBridge();
                bridge.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public final void onReceivedError(CompatWebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            bridge.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override
        public final void onReceivedResourceError(CompatWebView webView, WebResourceRequest request,
                      WebResourceError error) {
            super.onReceivedResourceError(webView, request, error);
            // The request URL needs API 21, and the error code and description need API 23. On
            // older versions the bridge receives null, -1 and an empty description.
            String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? request.getUrl().toString()
                    : null;
            int errorCode = -1;
            String description = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                errorCode = error.getErrorCode();
                description = String.valueOf(error.getDescription());
            }
            bridge.onReceivedError(webView, errorCode, description, url);
        }

        @Override
        public final void onReceivedSslError(CompatWebView webView, SslErrorHandler handler, SslError error) {
            // The decision to proceed or cancel is left to UnreadBadgeService, which receives the
            // handler.
            UnreadBadgeService.INSTANCE.handleSslError(webView, handler, error);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(CompatWebView webView, String url) {
            Logger.debug("WebViewEx", "shouldOverrideUrlLoading url = " + url);
            Context context = webView.getContext();
            // Without a context no intent can be started, so the WebView loads the URL itself.
            if (context == null) {
                return false;
            }

            // These two schemes are handed to an external app. True is returned whether or not the
            // launch succeeds, so the WebView never loads them, and a failure shows a toast.
            if (url.startsWith("weixin://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e);
                    ToastUtils.showToastRes(ResourceIdsPrimary.weixinOpenFailed);
                }
                return true;
            }

            // Same handling as the scheme above, with its own failure toast.
            if (url.startsWith("alipays://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e);
                    ToastUtils.showToastRes(ResourceIdsPrimary.alipayOpenFailed);
                }
                return true;
            }

            // 短信链接交给系统处理
            if (url.startsWith("sms:")) {
                // A failure here is only logged; no toast is shown.
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Logger.error(e);
                }
                return true;
            }

            // The checks run in priority order: bridge interception for external opening first,
            // then the bridge's override check, then its scheme handler. The superclass decides
            // only when none of them claims the URL.
            if (bridge.interceptUrl(url)) {
                openExternalUrl(url);
                return true;
            } else if (bridge.shouldOverrideUrl(url)) {
                return true;
            } else if (bridge.handleUrlScheme(webView, url)) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        }

        /**
         * Does nothing unless the context is a non-finishing Activity and url is non-empty. An
         * ActivityNotFoundException, such as for a URL with no handling app, only prints a stack
         * trace.
         */
        private void openExternalUrl(final String url) {
            if (!(WebViewEx.this.getContext() instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) WebViewEx.this.getContext();
            if (TextUtils.isEmpty(url) || activity == null || activity.isFinishing()) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }


    private final class ChromeClient extends CompatWebChromeClient {

        /**
         * Remembers the view from onShowCustomView so onHideCustomView can pass that same view to
         * the bridge.
         */
        private View customView = null;

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the log, and returning true marks it as handled.
            Logger.log("WebViewEx", "H5", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
            return true;
        }

        private void handleJsPrompt(String message) {
            // Any message the bridge does not handle is shown as a toast with its raw text.
            boolean ret = bridge.handlePrompt(message);

            if (!ret) {
                ToastUtils.showToastText(message);
            }
        }

        @Override
        public boolean onJsAlert(CompatWebView webView, String url, String message, JsResult result) {
            // Confirming at once lets the page's alert() return without a native dialog. The
            // message is handled afterwards.
            result.confirm();
            // evalResume 触发的提示无需处理
            if ("resume".equals(message)) {
                return true;
            }
            // Posted so the bridge handles the message after this callback has returned.
            WebViewEx.this.post(() -> handleJsPrompt(message));
            return true;
        }

        @Override
        public void onProgressChanged(CompatWebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            Logger.debugFormat("WebViewEx", "onProgressChanged %d", progress);
            injectJsBridge();
        }

        @Override
        public void onReceivedTitle(CompatWebView webView, String title) {
            bridge.onReceivedTitle(webView, title);
        }

        @Override
        public boolean onShowFileChooser(CompatWebView webView,
                         ValueCallback<Uri[]> filePathCallback,
                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Stored before any branch so every exit path can answer it through
            // onFileChooserResult.
            WebViewEx.this.filePathCallback = filePathCallback;
            // Below API 16 the chooser is answered at once with an empty array, and false is
            // returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                WebViewEx.this.onFileChooserResult(new Uri[0]);
                return false;
            }

            // GameRegistry receives the storage permission name, the rationale dialog and the
            // picker. openImagePicker treats a controller that is not ready as a denied
            // permission.
            ServiceLocator.getService(GameRegistry.class).registerGame("android.permission.READ_EXTERNAL_STORAGE",
                    this::showPermissionDialog,
                    this::openImagePicker,
                    ViewUtils.getActivity(webView));
            // True tells the WebView this class owns the callback and will answer it later.
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // The dialog needs an Activity, so the request is shown only when the context is one.
            if (WebViewEx.this.getContext() instanceof Activity) {
                ((Activity) WebViewEx.this.getContext()).runOnUiThread(() -> grantPermission(request));
            }
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            customView = view;
            bridge.onShowCustomView(view);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            bridge.onHideCustomView(customView);
        }

        private void grantPermission(PermissionRequest request) {
            Activity activity = (Activity) WebViewEx.this.getContext();
            // Shows the origin and the requested resources. OK grants all of them, while Cancel or
            // dismissing the dialog denies, so every way out answers the request.
            new AlertDialog.Builder(activity)
                    .setTitle(String.valueOf(request.getOrigin()))
                    .setMessage(TextUtils.join("\n", request.getResources()))
                    .setPositiveButton(android.R.string.ok, (d, w) -> request.grant(request.getResources()))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> request.deny())
                    .setOnCancelListener(d -> request.deny())
                    .show();
        }

        private void openImagePicker(RoomController controller) {
            // A controller that is not ready means no permission: a toast is shown, then an empty
            // result releases the page's chooser callback.
            if (!controller.isReady()) {
                ToastUtils.showToastRes(ResourceIdsPrimary.storagePermissionDenied);

                WebViewEx.this.onFileChooserResult(new Uri[0]);
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                Activity activity = (Activity) WebViewEx.this.getContext();
                //单选
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");//图片
                // The picked image arrives through the activity's result handling under this
                // request code, not here. filePathCallback stays set until onFileChooserResult is
                // called.
                activity.startActivityForResult(intent, 10000);

                ReportServiceHolder.INSTANCE.getService().report("photos", null);
            } catch (Exception e) {
                Logger.error(e);
                WebViewEx.this.onFileChooserResult(new Uri[0]);
            }
        }

        /**
         * The dialog cannot be cancelled, so confirmResult is settled only by the allow or deny
         * button.
         */
        private void showPermissionDialog(ConfirmResult confirmResult) {
            Activity activity = (Activity) WebViewEx.this.getContext();
            DialogHelper.INSTANCE.createConfirmDialog(activity, ResourceIdsPrimary.storagePermissionTitle,
                    ResourceIdsPrimary.storagePermissionContent,
                    v -> onPermissionAllowed(confirmResult, v),
                    v -> onPermissionDenied(confirmResult, v))
                    .cancelable(false)
                    .show();
        }

        private void onPermissionAllowed(ConfirmResult confirmResult, View v) {
            confirmResult.resolve(Boolean.TRUE);
        }

        private void onPermissionDenied(ConfirmResult confirmResult, View v) {
            confirmResult.reject(null);
        }
    }

    @Override
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public final void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    /**
     * Relies on bridge, which initSettings creates in the constructor.
     */
    public final void setDelegate(WebViewListener delegate) {
        bridge.setListener(delegate);
    }

    /**
     * Delivers the result once and then clears the callback, so a second call answers nothing. An
     * empty array means no file was chosen.
     */
    public final void onFileChooserResult(Uri[] result) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
        }
        filePathCallback = null;
    }

    /**
     * The resume alert fires 500 ms after focus is requested, unless release cancels it first.
     */
    public final void focusAndResume() {
        requestFocus();
        postDelayed(resumeTask, 500);
    }

    @Override
    public final void destroy() {
        // Detaching from the parent and clearing children happen now. The actual WebView destroy
        // is posted to the app handler and runs later.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(WebViewEx.this);
        }
        removeAllViewsInLayout();
        CGApp.INSTANCE.getHandler().post(WebViewEx.this::doDestroy);
    }

    /**
     * Each postCallBridge* method posts to the main looper, so the script builders and evaluateJs
     * run on the UI thread in posting order.
     */
    final void postCallBridgeWithLong(final String funcName, long arg1, final String arg2) {
        handler.post(() -> callBridgeWithLong(funcName, arg1, arg2));
    }

    final void postCallBridgeOneArg(final String funcName, final String arg1) {
        handler.post(() -> callBridgeOneArg(funcName, arg1));
    }

    final void postCallBridgeTwoArgs(final String funcName, final String arg1, final String arg2) {
        handler.post(() -> callBridgeTwoArgs(funcName, arg1, arg2));
    }

    final void postCallBridgeThreeArgs(final String funcName, final String arg1,
                                              final String arg2, final String arg3) {
        handler.post(() -> callBridgeThreeArgs(funcName, arg1, arg2, arg3));
    }

    @Override
    public final void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public final void invalidate() {
        super.invalidate();
        // Every redraw request also gives a deferred bridge run a chance to execute once the page
        // has content.
        if (pendingJs != null) {
            pendingJs.flushPending();
        }
    }

    public final void evaluateJs(String js) {
        Logger.debugFormat("WebViewEx", "execJs %s", js);
        // Scripts are dropped with a warning, not queued. For example, a bridge call posted after
        // the view left its window is lost.
        if (isActivityFinishing()) {
            Logger.warn("WebViewEx", "isFinishing");
            return;
        }

        if (!ViewCompat.isAttachedToWindow(this)) {
            Logger.warn("WebViewEx", "not attached");
            return;
        }

        // Both paths prefix the script with javascript:, and the result of evaluateJavascript is
        // ignored.
        if (useEvaluateJs) {
            super.evaluateJavascript("javascript:" + js, null);
        } else {
            super.loadUrl("javascript:" + js);
        }
    }

}
