package com.netease.android.cloudgame.model

import com.google.gson.annotations.SerializedName

/** The answer of home_page_tabs: the game home page's tabs in order. */
class GameTabList {
    @SerializedName("tabs")
    var tabs: List<GameTabInfo>? = null
}
