package com.netease.android.cloudgame.api.livegame.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A live room as room lists show it. */
public class LiveGameRoom implements Serializable {

    @SerializedName("room_id")
    public String roomId;
    @SerializedName("name")
    public String name;
    @SerializedName("cover_image")
    public String coverImage;
    /** "match", "official", "activity" or "game_detail_match"; other values show no mark. */
    @SerializedName("corner_mark")
    public String cornerMark;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("game_playing_id")
    public String gamePlayingId;
    @SerializedName("is_in_live")
    public boolean isInLive;
    @SerializedName("members_num_str")
    public String membersNumStr;
    @SerializedName("has_red_packet")
    public boolean hasRedPacket;
    @SerializedName("host_user_id")
    public String hostUserId;
    @SerializedName("host_nickname")
    public String hostNickname;
    @SerializedName("host_nickname_color")
    public String hostNickNameColor;
    @SerializedName("host_avatar_image_url")
    public String hostAvatarUrl;
}
