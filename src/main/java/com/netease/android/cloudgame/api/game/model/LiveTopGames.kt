package com.netease.android.cloudgame.api.game.model

import com.google.gson.annotations.SerializedName

/** The answer of live_room_top_games: the games shown at the top of the live tab. */
class LiveTopGames {
    @SerializedName("games")
    var games: List<Game>? = null

    class Game {
        @SerializedName("game_code")
        var gameCode: String? = null

        /** Seconds since the epoch of the game detail's last change. */
        @SerializedName("detail_latest_update_time")
        var detailLatestUpdateTime: Long = 0
    }
}
