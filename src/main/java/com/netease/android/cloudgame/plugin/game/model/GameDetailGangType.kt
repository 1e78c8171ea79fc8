package com.netease.android.cloudgame.plugin.game.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import java.io.Serializable

/** One gang (team-up) type of the gang tab's selector; its type is sent back to filter the lists. */
data class GameDetailGangType(
    @SerializedName("type") var type: String? = null,
    @SerializedName("name") var name: String? = null,
) : Serializable, CommonExpandAdapter.TagProvider {
    override fun getTagName(): String = name ?: ""
}
