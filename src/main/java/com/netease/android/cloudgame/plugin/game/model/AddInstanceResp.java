/*
 * Gson-mapped response that carries the "proxy_user_id" value returned when an instance is added.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class AddInstanceResp extends SimpleHttp.Response {
    @SerializedName("proxy_user_id")
    private String proxyUserId;

    public final String getProxyUserId() {
        return this.proxyUserId;
    }

    public final void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }
}
