package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One match (event) card of the detail page: its title, text and icon, and the activity or community post it leads to. */
class GameDetailMatch : Serializable {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("activity_id")
    var activityId: String? = null

    @SerializedName("community_article_id")
    var broadcastId: String? = null

    /** Seconds since the epoch. */
    @SerializedName("create_time")
    var createTime: Long = 0
}
