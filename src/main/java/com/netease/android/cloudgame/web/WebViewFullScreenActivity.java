/*
 * Full-screen Activity that hosts an NWebView and loads the URL from its launch Intent. A
 * configuration flag decides whether the web view is attached through NWebViewManager or created
 * fresh. onCreate wires the fullscreen, quit, back and URL-filter callbacks, then onNewIntent
 * builds jumpUrl and loads it. Later lifecycle calls only touch the web view while its context is
 * this Activity. If that check fails on resume, onResume attaches or creates one again, rewires
 * the same callbacks and reloads jumpUrl. Login success, back presses and activity results are
 * forwarded to the page.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.gaming.service.GamingService;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ParamCallback;
import com.netease.android.cloudgame.utils.ScreenUtils;

import app.device.CustomizeSettingsConfig;
import app.activityresult.ApplicationHolder;
import app.feature.check.SecondaryFeatureCheck;
import logging.Logger;
import events.LoginSuccessEvent;
import app.gameevent.AutoPayQuitEvent;
import resources.R;
import app.res2.ServiceLocator;

@Route(path = "/libgaming/WebViewFullScreenActivity")
public class WebViewFullScreenActivity extends BaseActivity {
    private static final String TAG = "WebViewFullScreenActivity";
    /**
     * Set from the title extra; decides whether leaving fullscreen restores the action bar.
     */
    private boolean hasTitle;
    private NWebView webView;
    /**
     * Read once in onCreate, defaulting to true. It decides both how a web view is obtained and
     * whether onDestroy clears the error handler and calls NWebViewManager.updateContext.
     */
    private boolean shareWebView;

    /**
     * The URL actually loaded, with the close parameter appended when needed. The quit and back
     * callbacks match substrings in it, and onResume reloads it.
     */
    private String jumpUrl;

    /**
     * Defaults to 1 when the extra is absent; only 1 adds close=ncg to the URL.
     */
    private int backAction;

    private FrameLayout webViewContainer;

    /**
     * A single callback object, so onCreate and onResume install the same instance.
     */
    private final ParamCallback<Boolean> fullScreenCallback = in -> {
        onFullScreenChanged(in);
    };

    public static void startWithTitle(Activity activity, String title, String webViewUrl) {
        Intent intent = new Intent(activity, WebViewFullScreenActivity.class);
        intent.putExtra("Url", webViewUrl);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    private void logWebViewContext() {
        if (webView != null) {
            Logger.i(TAG, "%s, webView bind context %s", this, webView.getContext());
        }
    }

    /**
     * true switches to landscape immersive mode and hides the action bar. false returns to
     * portrait with stable layout flags and restores the action bar only if a title was given.
     */
    private void onFullScreenChanged(Boolean in) {
        Logger.i(TAG, "fullscreen %s", in);
        if (in) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ScreenUtils.setImmersive(this, true, true, true);
            hideSupportActionBar();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (hasTitle) {
                invalidateActionBar();
            }
        }
    }

    /**
     * Posts AutoPayQuitEvent only when the loaded URL contains "alisign".
     */
    private void onQuitCallback() {
        Logger.d(TAG, "WebView onQuitCallback, jumpUrl: " + jumpUrl);
        if (jumpUrl.contains("alisign")) {
            EventBuses.globalBus.post(new AutoPayQuitEvent());
        }
    }

    /**
     * URLs containing "alisign" post AutoPayQuitEvent, and URLs containing "#/cloudpcmodel"
     * instead quit the gaming view model; other pages trigger nothing here.
     */
    private void onBackPressedCallback() {
        Logger.d(TAG, "WebView onBackPressedCallback, jumpUrl: " + jumpUrl);
        if (jumpUrl.contains("alisign")) {
            EventBuses.globalBus.post(new AutoPayQuitEvent());
        } else if (jumpUrl.contains("#/cloudpcmodel")) {
            ServiceLocator.getService("gaming", GamingService.class).getGamingViewModel().quit();
        }
    }

    /**
     * Installed as the URL filter only when SecondaryFeatureCheck passes. A URL containing
     * run.html is opened in game and this screen finishes; true is returned for such URLs and
     * false for the rest.
     */
    private boolean shouldOverrideUrl(String url) {
        if (url.contains("run.html")) {
            PageRouter.openUrlInGame(this, url);
            finish();
            return true;
        }
        return false;
    }

    public static void start(Activity activity, String url) {
        startWithTitle(activity, "", url);
    }

    @Subscribe("login_success")
    public void on(LoginSuccessEvent event) {
        // Notifies the page only when a uid is present and the web view still belongs to this
        // Activity, so a shared web view bound elsewhere is not messaged from here.
        if (!event.uid.isEmpty() && webView != null && webView.getContext() == this) {
            webView.get().sendMessage("cg_on_h5_login", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logWebViewContext();
        // The web view gets the result first; if it consumes it, the share service and super are
        // skipped.
        if (webView != null && webView.getContext() == this
                && webView.get().onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        logWebViewContext();

        // Goes back in the page history first. Only when there is no history does the page get
        // onBack, and then super handles the press as usual.
        if (webView != null && webView.getContext() == this) {
            if (webView.getWebView().canGoBack()) {
                webView.getWebView().goBack();
                return;
            }
            webView.get().onBack();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareWebView = CustomizeSettingsConfig.INSTANCE.getBoolean("native_main_activity", "share_webview", true);
        Logger.i(TAG, "onCreate, share webview %s", shareWebView);
        setContentView(R.layout.web_view_full_screen);
        webViewContainer = findViewById(R.id.webViewContainer);
        if (shareWebView) {
            // -1 is MATCH_PARENT for both width and height.
            this.webView = NWebViewManager.INSTANCE.attachTo(webViewContainer, 0, new FrameLayout.LayoutParams(-1, -1));
        } else {
            this.webView = new NWebView(this);
            webViewContainer.addView(webView);
        }
        Logger.i(TAG, "webView %s", webView.toString());
        // Finishes the Activity when no web view can be provided.
        webView.setNoWebViewErrorHandler(this::finish);
        webView.get().initGamepad();
        webView.get().setFullscreenCallback(fullScreenCallback);
        webView.get().setQuitCallback(this::onQuitCallback);
        webView.get().setBackCallback(this::onBackPressedCallback);
        // Calling onNewIntent here sends the first launch Intent through the same title, URL and
        // load path as later ones. It must come after the web view is set up, because it loads the
        // URL into it.
        onNewIntent(getIntent());
        if (SecondaryFeatureCheck.isSupported(this)) {
            webView.get().setUrlFilter(this::shouldOverrideUrl);
        }
        EventBuses.globalBus.register(this);
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy, jumpUrl: " + jumpUrl);
        // Detaches the web view and clears its callbacks only while it is still bound to this
        // Activity, so a shared view already in use elsewhere is left alone.
        if (webView != null && webView.getContext() == this) {
            ExtFunctionsKt.removeFromParent(webView);
            webView.get().setUrlFilter(null);
            if (shareWebView) {
                webView.setNoWebViewErrorHandler(null);
                NWebViewManager.INSTANCE.updateContext();
            }
        }
        super.onDestroy();
        EventBuses.globalBus.unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
        // A null Intent leaves the title, back action and jumpUrl unchanged.
        if (intent == null) {
            return;
        }

        String title = intent.getStringExtra("title");
        hasTitle = !TextUtils.isEmpty(title);
        if (!hasTitle) {
            hideSupportActionBar();
        } else {
            invalidateActionBar();
            EmptyStateViewHolder actionBar = getNormalActionBar();
            if (actionBar != null) {
                actionBar.reset();
                actionBar.setMessage(title);
            }
        }

        backAction = intent.getIntExtra("back_action", 1);
        String url = intent.getStringExtra("Url");
        Logger.i(TAG, "requestUrl %s", url);
        // An empty or missing URL finishes the screen at once, leaving jumpUrl from any earlier
        // Intent unchanged.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // For example, a URL ending in "?a=1" with backAction 1 becomes one ending in
        // "?a=1&close=ncg".
        Uri.Builder httpBuilder = Uri.parse(url).buildUpon();
        if (backAction == 1) {
            httpBuilder.appendQueryParameter("close", "ncg");
        }
        this.jumpUrl = httpBuilder.build().toString();
        Logger.i(TAG, "jumpUrl %s", jumpUrl);
        // Loads only when the web view belongs to this Activity; otherwise onResume loads jumpUrl
        // after obtaining one.
        if (webView != null && webView.getContext() == this) {
            webView.get().loadUrl(jumpUrl);
        }
    }

    @Override
    public void onPause() {
        logWebViewContext();

        // The page is told it is hidden only while the web view belongs to this Activity.
        if (this.webView != null && this.webView.getContext() == this) {
            this.webView.get().onVisibilityHidden();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        logWebViewContext();

        if (this.webView != null && this.webView.getContext() == this) {
            this.webView.get().onVisibilityShown();
        } else {
            Logger.d(TAG, "onResume, context not match");
            if (shareWebView) {
                this.webView = NWebViewManager.INSTANCE.attachTo(webViewContainer, 0, new FrameLayout.LayoutParams(-1, -1));
            } else {
                this.webView = new NWebView(this);
                webViewContainer.addView(webView);
            }
            this.webView.setNoWebViewErrorHandler(this::finish);
            this.webView.get().initGamepad();
            this.webView.get().setFullscreenCallback(fullScreenCallback);
            this.webView.get().setQuitCallback(this::onQuitCallback);
            this.webView.get().setBackCallback(this::onBackPressedCallback);
            if (SecondaryFeatureCheck.isSupported(this)) {
                this.webView.get().setUrlFilter(this::shouldOverrideUrl);
            }
            Logger.i(TAG, "acquire webView %s", webView.toString());
            this.webView.get().loadUrl(jumpUrl);
        }
        super.onResume();
    }
}
