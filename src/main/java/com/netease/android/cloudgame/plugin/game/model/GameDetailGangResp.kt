/*
 * Every list defaults to empty, so a key missing from the answer leaves an empty list and callers
 * can iterate without a null check.
 */
package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import java.io.Serializable

/** The gang tab's answer: gang types, live rooms, news, forecast matches and groups. */
class GameDetailGangResp : Serializable {
    @SerializedName("gang_types")
    var gangTypes: List<GameDetailGangType> = emptyList()

    @SerializedName("live_rooms")
    var liveRooms: List<LiveGameRoom> = emptyList()

    @SerializedName("news")
    var newsList: List<GameDetailPlayback> = emptyList()

    /**
     * Matches shown as forecasts, in the same card model as the match tab.
     */
    @SerializedName("forecast")
    var forecastList: List<GameDetailMatch> = emptyList()

    @SerializedName("groups")
    var groupList: List<GroupRecommendInfo> = emptyList()
}
