/*
 * Starts WebViewActivity with a title and URL in the extras and checks three things. Setup loads
 * the URL. An error reported by the web view client for that URL shows the error view. The reload
 * button loads the URL again.
 */
package com.netease.android.cloudgame.enhance.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.activityresult.ViewIds;

import com.netease.android.cloudgame.plugin.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The titled web page loads its URL, shows the error view when that page fails, and reloads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class WebViewActivityTest {

    @Test
    public void loadsShowsErrorAndReloads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("TITLE", "用户协议").putExtra("URL", "https://example.com/agreement");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(ViewIds.webView);
        assertEquals("https://example.com/agreement", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldOverrideUrlLoading(webView, "https://example.com/agreement");
        // -2 is WebViewClient's host lookup error code; the failing URL is the one the activity
        // loaded.
        client.onReceivedError(webView, -2, "offline", "https://example.com/agreement");
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.errorView).getVisibility());

        // Loading another page first means the next check can only pass if the reload button loads
        // the agreement URL itself.
        webView.loadUrl("about:blank");
        activity.findViewById(ViewIds.reloadButton).performClick();
        assertEquals("https://example.com/agreement", shadowOf(webView).getLastLoadedUrl());
    }
}
