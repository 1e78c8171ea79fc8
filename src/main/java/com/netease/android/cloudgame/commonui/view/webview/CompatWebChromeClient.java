/*
 * Each WebChromeClient callback it covers is final and casts the WebView to CompatWebView before
 * calling an overridable overload, so subclasses override the CompatWebView forms. Set on any
 * other WebView, those calls throw ClassCastException.
 */
package com.netease.android.cloudgame.commonui.view.webview;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The chrome client of {@link CompatWebView}s: each callback is handed on in a form that takes the CompatWebView. */
public class CompatWebChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return onJsAlert((CompatWebView) view, url, message, result);
    }

    /**
     * Returning false lets the WebView handle the alert in its default way.
     */
    public boolean onJsAlert(CompatWebView view, String url, String message, JsResult result) {
        return false;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        onProgressChanged((CompatWebView) view, newProgress);
    }

    public void onProgressChanged(CompatWebView view, int newProgress) {
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        onReceivedTitle((CompatWebView) view, title);
    }

    public void onReceivedTitle(CompatWebView view, String title) {
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return onShowFileChooser((CompatWebView) view, filePathCallback, fileChooserParams);
    }

    /**
     * Returning false leaves the file chooser to the WebView's default handling, and
     * filePathCallback is never called from here.
     */
    public boolean onShowFileChooser(CompatWebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return false;
    }
}
