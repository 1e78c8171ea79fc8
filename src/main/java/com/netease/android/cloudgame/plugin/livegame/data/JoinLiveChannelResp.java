/*
 * Holds a server reply carrying a numeric account id and a token, each filled by Gson from its
 * @SerializedName key; account is a boxed Long, so it stays null when the key is absent.
 */
package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class JoinLiveChannelResp extends SimpleHttp.Response {

    @SerializedName("yunxin_uid")
    private Long account;
    @SerializedName("yunxin_live_token")
    private String token;

    public Long getAccount() {
        return this.account;
    }

    public String getToken() {
        return this.token;
    }

    public void setAccount(Long account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
