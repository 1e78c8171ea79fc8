package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import java.io.Serializable

/** The game detail page's main answer: the game, its detail block, activity banners, the tabs to show and whether it can be played. */
class GameDetailInfo : Serializable {
    @SerializedName("game_info")
    var gameInfo: GameInfo? = null

    @SerializedName("game_detail")
    var gameDetail: GameDetail? = null

    @SerializedName("activity_banners")
    var activityBanners: List<BannerInfo> = emptyList()

    @SerializedName("show_tabs")
    var showTabs: List<GameDetailTab> = emptyList()

    @SerializedName("enable_play")
    var enablePlay: Boolean = false
}
