package com.netease.android.cloudgame.api.livegame.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** Live rooms shown on a game's detail page. */
public class GameDetailRecommendRoomResponse extends SimpleHttp.Response {
    @SerializedName("room_list")
    public List<LiveGameRoom> roomList = new ArrayList<>();
}
