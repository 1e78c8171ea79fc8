package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A button the server configures for the detail page's bottom bar: "download", "play" or
 * "detail". The action bar restyles a copy of it.
 */
data class GameDetailButton(
    @SerializedName("action_type") var actionType: String? = null,
    @SerializedName("button_text") var buttonText: String? = null,
    @SerializedName("style") var style: String? = null,
    @SerializedName("text_size") var textSize: Float = 14f,
    @SerializedName("corner_radius") var cornerRadius: Float = 0f,
    @SerializedName("game_code") var gameCode: String? = null,
    @SerializedName("download_url") var downloadUrl: String? = null,
    @SerializedName("package_name") var packageName: String? = null,
    @SerializedName("download_finished_text") var downloadFinishedText: String? = null,
) : Serializable
