/*
 * Holds a server reply with an account id and a token, both strings filled by Gson from their
 * @SerializedName keys; unlike in JoinLiveChannelResp, the account here is text, not a Long.
 */
package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class JoinLiveRoomResp extends SimpleHttp.Response {

    @SerializedName("yunxin_accid")
    private String account;
    @SerializedName("yunxin_im_token")
    private String token;

    public JoinLiveRoomResp() {
    }

    public String getAccount() {
        return this.account;
    }

    public String getToken() {
        return this.token;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
