package com.netease.android.cloudgame.api.livegame.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A friend who is not in a live room now. */
public class OutsideLiveFriend implements Serializable {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("avatar_image_url")
    public String avatar;
    @SerializedName("avatar_frame_url")
    public String avatarFrame;
    @SerializedName("nickname")
    public String nickname;
}
