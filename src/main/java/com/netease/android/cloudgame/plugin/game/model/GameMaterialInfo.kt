package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A game's web material (its icon) as the quit recommendations carry it. */
class GameMaterialInfo : Serializable {
    @SerializedName("icon")
    var icon: String? = null
}
