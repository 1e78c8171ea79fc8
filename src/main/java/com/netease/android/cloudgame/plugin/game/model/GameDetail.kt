package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A game's detail block: name, icon and tags (as the quit recommendations carry it), the detail
 * page's bottom-bar buttons and its introduction.
 */
class GameDetail : Serializable {
    @SerializedName("game_name")
    var gameName: String? = null

    @SerializedName("game_icon")
    var gameIcon: String? = null

    @SerializedName("tag_list")
    var tagList: List<String>? = null

    @SerializedName("buttons")
    var buttons: List<GameDetailButton>? = null

    @SerializedName("introduction")
    var introduction: String? = null

    @SerializedName("developer")
    var developer: String? = null

    @SerializedName("publisher")
    var publisher: String? = null

    @SerializedName("vendor")
    var vendor: String? = null

    @SerializedName("is_information_at_bottom")
    var isInformationAtBottom: Boolean = false
}
