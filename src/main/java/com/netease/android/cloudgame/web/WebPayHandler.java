/*
 * Share listener tied to one NWebController and Activity. Results are handed, with both, to
 * NWebController.dispatchShareResult, while channel handling and support checks go to the
 * ShareStubs defaults, as in DefaultBridgeCallback.
 */
package com.netease.android.cloudgame.web;

import android.app.Activity;

import share.ShareListener;
import share.ShareResult;
import share.ShareStubs;

public final class WebPayHandler implements ShareListener {

    public final NWebView.NWebController callback;
    public final Activity activity;

    public WebPayHandler(NWebView.NWebController callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onChannel(String channel) {
        ShareStubs.handleDefault(this, channel);
    }

    @Override
    public final void onResult(ShareResult result) {
        NWebView.NWebController.dispatchShareResult(callback, activity, result);
    }

    @Override
    public boolean isSupported(String itemId) {
        return ShareStubs.canHandle(this, itemId);
    }
}
