/*
 * Callbacks a web view host receives for page start, page finish, errors, icons and custom views,
 * plus four boolean URL hooks and, through EventCallback, named events. EmptyWebListener
 * implements it with empty callbacks and returns false from each hook.
 */
package com.netease.android.cloudgame.web;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;

public interface WebViewListener extends EventCallback {

    boolean interceptUrl(String url);

    void onPageFinished(CompatWebView webView, String url);

    boolean handleUrlScheme(CompatWebView webView, String url);

    boolean shouldOverrideUrl(String url);

    void onPageStarted(CompatWebView webView, String url);

    void onReceivedError(CompatWebView webView, int errorCode, String description, String failingUrl);

    void onReceivedIcon(CompatWebView webView, String url, Bitmap icon);

    void onShowCustomView(View view);

    void onHideCustomView(View view);
}
