package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** One page of the game list (the answer of games). */
class GameInfoListResponse {
    @SerializedName("games")
    var gameList: List<GameInfo> = emptyList()

    @SerializedName("total")
    var totalCount: Int = 0
}
