package com.netease.android.cloudgame.api.livechat.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter

/** A cluster of group tags that the recommended-groups page lists as one tab. */
class GroupTagCluster : CommonExpandAdapter.TagProvider {
    @SerializedName("cluster_id")
    var clusterId: String? = null

    var name: String? = null

    override fun getTagName(): String = name ?: ""
}
