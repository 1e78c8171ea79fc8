/*
 * A WebViewListener that does nothing, meant as a base to extend. Every boolean hook returns false
 * and every callback is empty, so a subclass overrides only the callbacks it needs.
 */
package com.netease.android.cloudgame.web;

import android.graphics.Bitmap;
import android.view.View;

import com.netease.android.cloudgame.commonui.view.webview.CompatWebView;

public class EmptyWebListener implements WebViewListener {

    /**
     * All four boolean hooks here return false; a subclass that wants to act on a URL or scheme
     * must override the matching one.
     */
    @Override
    public boolean interceptUrl(String url) {
        return false;
    }

    @Override
    public void onPageFinished(CompatWebView webView, String url) {

    }

    @Override
    public void onEvent(String event, String content) {
        // empty
    }

    @Override
    public boolean handleUrlScheme(CompatWebView webView, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onPageStarted(CompatWebView webView, String url) {

    }

    @Override
    public void onReceivedError(CompatWebView webView, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onReceivedIcon(CompatWebView webView, String url, Bitmap icon) {

    }

    @Override
    public void onShowCustomView(View view) {

    }

    @Override
    public void onHideCustomView(View view) {

    }
}
