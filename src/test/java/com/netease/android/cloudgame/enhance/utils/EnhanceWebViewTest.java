package com.netease.android.cloudgame.enhance.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.activityresult.ViewIds;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The overlay's web view callbacks reach its CompatWebView-form handlers: a page start shows the
 * loading view, a failure of the page shows the error view, and a lost render process hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class EnhanceWebViewTest {

    @Test
    public void pageStatesAndLostRenderProcess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnhanceWebView overlay = new EnhanceWebView(activity);
        WebView webView = overlay.findViewById(ViewIds.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "https://example.com/menu", null);
        assertEquals(View.VISIBLE, overlay.findViewById(ViewIds.loadingView).getVisibility());
        client.shouldOverrideUrlLoading(webView, "https://example.com/menu");
        client.onReceivedError(webView, -2, "offline", "https://example.com/menu");
        assertEquals(View.VISIBLE, overlay.findViewById(ViewIds.errorView).getVisibility());

        client.onRenderProcessGone(webView, null);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
