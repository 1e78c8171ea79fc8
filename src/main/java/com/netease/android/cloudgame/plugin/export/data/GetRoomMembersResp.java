/*
 * Gson maps a room-members reply onto a members list. Each entry holds a numeric uid and a string
 * user id, a name, an avatar url, a relation value and microphone state.
 */
package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of a live room's members. */
public class GetRoomMembersResp extends SimpleHttp.Response {
    @SerializedName("members")
    public ArrayList<Member> members;

    /**
     * Serializable, so a Member can sit inside a LiveUser, which is itself Serializable.
     */
    public static class Member implements Serializable {
        @SerializedName("uid")
        public long uid;
        @SerializedName("user_id")
        public String userId;
        @SerializedName("name")
        public String name;
        @SerializedName("avatar_image_url")
        public String avatar;
        /**
         * Boxed, so a reply without user_rel leaves it null rather than 0.
         */
        @SerializedName("user_rel")
        public Integer userRel;
        @SerializedName("has_microphone")
        public boolean hasMicrophone;
    }
}
