/*
 * Registers this package's ShareService as the implementation of the same-named share.ShareService
 * interface on install, and drops registered services on uninstall.
 */
package com.netease.android.cloudgame.plugin.share;

import app.res2.PluginBase;
import share.ShareService;

public final class SharePlugin extends PluginBase {
    @Override
    public void install() {
        registerService(ShareService.class, new com.netease.android.cloudgame.plugin.share.ShareService());
    }

    @Override
    public void uninstall() {
        cleanService();
    }
}
