package com.netease.android.cloudgame.plugin.livechat.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A manager of a group, as the group info lists them. */
class GroupManager : Serializable {
    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("yunxin_accid")
    var yunxinAccid: String? = null

    var avatar: String? = null
}
