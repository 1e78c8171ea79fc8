package com.netease.android.cloudgame.api.game.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.plugin.export.data.GameInfo

/** One cloud device row: its game and the pictures with titles shown under it. */
class CloudDeviceInfo {
    @SerializedName("game_code")
    var gameCode: String? = null

    @SerializedName("game_info")
    var gameInfo: GameInfo? = null

    @SerializedName("contents")
    var contents: List<Content>? = null

    class Content {
        @SerializedName("image")
        var image: String? = null

        @SerializedName("title")
        var title: String? = null
    }
}
