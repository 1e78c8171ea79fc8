package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.network.SimpleHttp;

import x3.c_2;

/**
 * Add-instance response; its only extra field is the proxy user ID.
 */
public final class AddInstanceResp extends SimpleHttp.Response {
    @c_2("proxy_user_id")
    private String proxyUserId;

    public final String getProxyUserId() {
        return this.proxyUserId;
    }

    public final void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }
}
