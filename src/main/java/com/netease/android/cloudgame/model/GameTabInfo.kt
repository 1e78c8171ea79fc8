package com.netease.android.cloudgame.model

import com.google.gson.annotations.SerializedName

/** One tab of the game home page, as the home_page_tabs list sends it. */
class GameTabInfo {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("tab_type")
    var tabType: String? = null

    @SerializedName("title")
    var title: String? = null

    /** The web page a WEB_ACTIVITY tab shows. */
    @SerializedName("activity_url")
    var activityUrl: String? = null

    override fun toString(): String = "GameTabInfo(id=$id, tabType=$tabType, title=$title)"
}
