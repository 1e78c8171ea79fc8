package com.netease.android.cloudgame.plugin.livegame.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import g4.c_2;

public final class JoinLiveRoomResp extends SimpleHttp.Response {

    /**
     * Here the account is a String, while JoinLiveChannelResp keeps its account as a Long. Both
     * fields stay null until set.
     */
    @c_2("yunxin_accid")
    private String account;
    @c_2("yunxin_im_token")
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
