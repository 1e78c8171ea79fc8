/*
 * The lists default to empty when their key is absent, but gameDetail stays nullable, so callers
 * must handle a missing detail block.
 */
package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import java.io.Serializable

/** The detail tab's answer: media banners, the detail block, welfare, evaluations and news. */
class GameDetailInfoResp : Serializable {
    @SerializedName("media_banners")
    var mediaBanners: List<GameDetailMediaItem> = emptyList()

    @SerializedName("game_detail")
    var gameDetail: GameDetail? = null

    @SerializedName("game_welfares")
    var gameWelfares: List<GameDetailWelfare> = emptyList()

    /**
     * Evaluations reuse the broadcast feed item model, unlike news, which uses GameDetailPlayback.
     */
    @SerializedName("game_evaluations")
    var gameEvaluations: List<BroadcastFeedItem> = emptyList()

    @SerializedName("game_news")
    var gameNews: List<GameDetailPlayback> = emptyList()
}
