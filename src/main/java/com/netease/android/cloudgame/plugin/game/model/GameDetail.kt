package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A game's detail-page header as the quit recommendations carry it: name, icon and tags. */
class GameDetail : Serializable {
    @SerializedName("game_name")
    var gameName: String? = null

    @SerializedName("game_icon")
    var gameIcon: String? = null

    @SerializedName("tag_list")
    var tagList: List<String>? = null
}
