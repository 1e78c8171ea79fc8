package com.netease.android.cloudgame.api.game.model

import com.google.gson.annotations.SerializedName

/**
 * The answer of start_game_vip_guide_info: whether to offer the game's ultimate (high-end) version
 * before it starts, and what the offer says.
 */
class StartGameVipGuideInfo {
    @SerializedName("need_popup")
    private var needPopup: Boolean = false

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    /** The ultimate version to play instead; none offers only this game. */
    @SerializedName("ultimate_game_code")
    var ultimateGameCode: String? = null

    fun getNeedPopup(): Boolean = needPopup
}
