package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName

/** A row of the Mine tab's settings list as the server configures it: a title and the link it opens. */
class ConfigSettingItem {
    @SerializedName("id")
    var itemId: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("jump_link")
    var jumpLink: String? = null
}
