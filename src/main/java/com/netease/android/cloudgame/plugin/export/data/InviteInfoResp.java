/*
 * Gson fills the private users list from the reply's users key, and getUsers returns it, null when
 * absent.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.List;

/** A page of the account's friends. */
public class InviteInfoResp extends SimpleHttp.Response {
    @SerializedName("users")
    private List<FollowedUser> users;

    public List<FollowedUser> getUsers() {
        return users;
    }
}
