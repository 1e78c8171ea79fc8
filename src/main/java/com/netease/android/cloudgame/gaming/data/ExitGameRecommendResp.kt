package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import java.io.Serializable

/**
 * What a quit game recommends: live rooms of the game, broadcast topics and a chat group.
 */
class ExitGameRecommendResp : Serializable {
    @SerializedName("live_rooms")
    var liveRooms: List<LiveGameRoom> = emptyList()

    @SerializedName("topics")
    var topics: List<BroadcastTopic> = emptyList()

    @SerializedName("group")
    var group: GroupRecommendInfo? = null
}
