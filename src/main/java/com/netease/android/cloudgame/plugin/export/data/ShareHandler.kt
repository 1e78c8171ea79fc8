package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** The answer of the main recommend-group query: the groups recommended for one recommendation. */
class ShareHandler {
    @SerializedName("groups")
    var groups: List<GroupRecommendInfo> = emptyList()
}
