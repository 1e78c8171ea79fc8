package com.netease.android.cloudgame.api.livegame.model;

import com.google.gson.annotations.SerializedName;
import com.netease.android.cloudgame.network.SimpleHttp;

import java.util.ArrayList;
import java.util.List;

/** A page of recommended live rooms; extra is handed back to fetch the next page. */
public class LiveRoomRecommendResp extends SimpleHttp.Response {
    @SerializedName("live_rooms")
    public List<LiveGameRoom> liveRooms = new ArrayList<>();
    @SerializedName("extra")
    public String extra;
    @SerializedName("tag_list")
    public List<String> tagList = new ArrayList<>();
}
