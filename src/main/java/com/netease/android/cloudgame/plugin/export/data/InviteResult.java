package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** The server's answer to a live room invite: the room and the inviter, as the invite card shows them. */
public class InviteResult extends SimpleHttp.Response {
    @SerializedName("room_id")
    public String roomId;
    @SerializedName("room_name")
    public String roomName;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("room_game_name")
    public String roomGameName;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("nickname_color")
    public String nicknameColor;
}
