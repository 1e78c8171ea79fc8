package com.netease.android.cloudgame.plugin.livechat.data

import com.google.gson.annotations.SerializedName

/** A group tag of the server's tag lists (primary tags, and the secondary tags under one). */
class GroupTag {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("tag_name")
    var tagName: String? = null
}
