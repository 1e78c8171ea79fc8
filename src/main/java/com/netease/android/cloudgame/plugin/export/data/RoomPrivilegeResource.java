package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

/** What the account may create: whether rooms are full and whether a privilege card is needed. */
public class RoomPrivilegeResource extends SimpleHttp.Response {
    @SerializedName("room_num_reach_max")
    public boolean roomNumReachMax;
    @SerializedName("user_need_privilege_card")
    public boolean userNeedPrivilegeCard;
    @SerializedName("user_room_privilege_card_num")
    public int userRoomPrivilegeCardNum;
    /** 2 when new control rooms are of the second version. */
    @SerializedName("control_room_stream_type")
    public int controlRoomStreamType = 1;
}
