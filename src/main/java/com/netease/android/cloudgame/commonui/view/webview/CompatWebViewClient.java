/*
 * Each page callback it covers is final and casts the WebView to CompatWebView before calling an
 * overridable overload, so it works only on CompatWebViews; on any other WebView those calls throw
 * ClassCastException. The overloads do nothing by default, except that an SSL error cancels the
 * load and the newer error form is passed on to onReceivedResourceError.
 */
package com.netease.android.cloudgame.commonui.view.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client of {@link CompatWebView}s: each callback is handed on in a form that takes
 * the CompatWebView. When the page's render process is gone, the web view's no-web-view error
 * handler runs instead of the app being brought down.
 */
public class CompatWebViewClient extends WebViewClient {

    @Override
    public final void onPageFinished(WebView view, String url) {
        onPageFinished((CompatWebView) view, url);
    }

    public void onPageFinished(CompatWebView view, String url) {
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        onPageStarted((CompatWebView) view, url, favicon);
    }

    public void onPageStarted(CompatWebView view, String url, Bitmap favicon) {
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError((CompatWebView) view, errorCode, description, failingUrl);
    }

    /**
     * The older error form, which gets an error code and the failing URL as a string.
     */
    public void onReceivedError(CompatWebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        onReceivedError((CompatWebView) view, request, error);
    }

    /**
     * The request-based error form. By default it hands over to onReceivedResourceError, so a
     * subclass may override either one.
     */
    public void onReceivedError(CompatWebView view, WebResourceRequest request, WebResourceError error) {
        onReceivedResourceError(view, request, error);
    }

    public void onReceivedResourceError(CompatWebView view, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        onReceivedSslError((CompatWebView) view, handler, error);
    }

    /**
     * The default cancels the request, so a page with a certificate error is not loaded.
     */
    public void onReceivedSslError(CompatWebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading((CompatWebView) view, url);
    }

    /**
     * Returning false lets the WebView load the URL itself. The request-based
     * shouldOverrideUrlLoading is not overridden here, and WebViewClient's default for it calls
     * this URL form.
     */
    public boolean shouldOverrideUrlLoading(CompatWebView view, String url) {
        return false;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        ((CompatWebView) view).onNoWebView();
        return true;
    }
}
