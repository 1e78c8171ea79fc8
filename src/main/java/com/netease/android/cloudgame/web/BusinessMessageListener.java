/*
 * Stateless singleton that is passed to the share service. It delegates channel handling and
 * support checks to ShareStubs and forwards each share result to BusinessMessageHandler.share for
 * reporting.
 */
package com.netease.android.cloudgame.web;

import share.ShareListener;
import share.ShareResult;
import share.ShareStubs;

public final class BusinessMessageListener implements ShareListener {
    public static final BusinessMessageListener INSTANCE = new BusinessMessageListener();

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private BusinessMessageListener() {
    }

    @Override
    public void onChannel(String channel) {
        ShareStubs.handleDefault(this, channel);
    }

    @Override
    public final void onResult(ShareResult shareResult) {
        BusinessMessageHandler.share(shareResult);
    }

    @Override
    public boolean isSupported(String channel) {
        return ShareStubs.canHandle(this, channel);
    }
}
