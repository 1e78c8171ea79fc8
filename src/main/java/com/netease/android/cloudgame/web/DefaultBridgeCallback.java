/*
 * Singleton share listener whose results go to NativePayHandler.shareResult, which reports them
 * through ErrorReporter. NativePayHandler.shareToPlatform hands INSTANCE to the share service.
 * Channel handling and support checks are left to the ShareStubs defaults.
 */
package com.netease.android.cloudgame.web;

import share.ShareListener;
import share.ShareResult;
import share.ShareStubs;

public final class DefaultBridgeCallback implements ShareListener {

    public static final DefaultBridgeCallback INSTANCE = new DefaultBridgeCallback();

    private DefaultBridgeCallback() {
    }

    @Override
    public void onChannel(String channel) {
        ShareStubs.handleDefault(this, channel);
    }

    @Override
    public final void onResult(ShareResult result) {
        NativePayHandler.shareResult(result);
    }

    @Override
    public boolean isSupported(String itemId) {
        return ShareStubs.canHandle(this, itemId);
    }
}
