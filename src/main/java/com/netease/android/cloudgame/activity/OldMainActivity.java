/*
 * Hosts a full-screen web view that loads either the URL passed in the intent or the default web
 * base URL. It forwards activity results, back presses, pause, resume and new intents to that web
 * view. When the web view cannot be created, a plain text message takes its place and onCreate
 * returns early, so the webView field stays null and the lifecycle callbacks check it before use.
 * A successful onCreate registers with the global event bus and marks the main screen alive in
 * RenderState, which lets a link queued by OuterLinkActivity be handled; onDestroy reverses both.
 */
package com.netease.android.cloudgame.activity;

import android.content.Intent;
import com.netease.android.cloudgame.network.ApiUrls;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.android.cloudgame.RenderState;
import com.netease.android.cloudgame.api.push.data.ResponseCancellationByOtherEndpoint;
import com.netease.android.cloudgame.enhance.utils.HomeRedirectDialogUtils;
import com.netease.android.cloudgame.event.EventBuses;
import com.netease.android.cloudgame.event.Subscribe;
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;
import com.netease.android.cloudgame.web.NWebView;
import com.netease.android.cloudgame.web.PageRouter;
import com.netease.android.cloudpc.R;

import logging.Logger;

import app.activityresult.ApplicationHolder;
import app.feature.check.SecondaryFeatureCheck;
import events.LoginSuccessEvent;

public class OldMainActivity extends BaseActivity {

    private NWebView webView;

    /**
     * Serves as the URL filter, installed only when SecondaryFeatureCheck passes: a URL containing
     * run.html is opened in the game screen and reported as handled with true, and any other URL
     * returns false.
     */
    private boolean handleRunUrl(String url) {
        if (url.contains("run.html")) {
            PageRouter.openUrlInGame(this, url);
            return true;
        }
        return false;
    }

    /**
     * When another endpoint cancels this session, CLEAR_TOP with SINGLE_TOP brings the existing
     * MainActivity forward and removes the activities above it instead of stacking a new copy.
     */
    @Subscribe("on logout")
    public void on(ResponseCancellationByOtherEndpoint event) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web view gets the first chance at the result; if it consumes it, neither the share
        // service nor the superclass sees it.
        if (webView != null
                && webView.get().onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        ApplicationHolder.getShareService().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first; with no history left, the task moves to the
        // background instead of finishing, so the loaded page survives.
        if (webView != null && webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
            return;
        }
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            webView = new NWebView(this);
        } catch (Exception e) {
            TextView textView = new TextView(this);
            textView.setTextColor(0xFFFFFFFF);
            textView.setText(getString(R.string.common_app_webview_not_enable,
                    TextUtils.isEmpty(e.getMessage()) ? "Device doesn't support WebView"
                            : e.getMessage()));
            setContentView(textView);
            return;
        }

        setContentView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        String requestUrl = getIntent().getStringExtra("URL");
        if (TextUtils.isEmpty(requestUrl)) {
            // With no URL extra, the page defaults to the web base URL with a fixed version query
            // appended.
            requestUrl = ApiUrls.getWebBaseUrl() + "?ver=2370";
        }

        webView.get().loadUrl(requestUrl);
        Logger.infoFormat("MainActivity", "onCreate, requestUrl %s", requestUrl);
        if (SecondaryFeatureCheck.isSupported(this)) {
            webView.get().setUrlFilter(this::handleRunUrl);
        }

        // Registration happens only after a successful setup, so the logout and login subscribers
        // never run for the text-only fallback screen.
        EventBuses.globalBus.register(this);

        // Marking the main screen alive before handlePendingLink lets a link that
        // OuterLinkActivity stored while no main screen existed be processed now.
        RenderState.getInstance().setMainAlive(true);
        RenderState.getInstance().handlePendingLink();
    }

    @Override
    public void onDestroy() {
        RenderState.getInstance().setMainAlive(false);
        webView = null;
        EventBuses.globalBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webView == null) {
            return;
        }
        // A relaunch with a non-empty URL extra loads that URL in the existing web view; an empty
        // or missing extra keeps the current page.
        String goto_url = intent.getStringExtra("URL");
        Logger.debug("MainActivity", "new intent goto:" + goto_url);
        if (!TextUtils.isEmpty(goto_url)) {
            webView.get().loadUrl(goto_url);
        }
    }

    @Override
    public void onPause() {
        try {
            // Flushes web cookies to persistent storage on every pause; a failure is only logged,
            // so pausing continues.
            CookieSyncManager.createInstance(this).sync();
        } catch (Throwable ignored) {
            Logger.error(ignored);
        }
        if (webView != null) {
            webView.get().onVisibilityHidden();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        HomeRedirectDialogUtils.checkAndShow(this);

        if (webView != null) {
            webView.get().onVisibilityShown();
        }
        super.onResume();
    }

    @Subscribe("login_success")
    public void on(LoginSuccessEvent uid) {
        // The page is told about a login only when the event carries a non-empty uid.
        if (!uid.uid.isEmpty()) {
            webView.get().sendMessage("cg_on_h5_login", "");
        }
    }
}
