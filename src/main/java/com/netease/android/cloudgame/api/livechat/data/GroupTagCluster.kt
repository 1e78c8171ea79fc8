package com.netease.android.cloudgame.api.livechat.data

import com.google.gson.annotations.SerializedName

/** A cluster of group tags that the recommended-groups page lists as one tab. */
class GroupTagCluster {
    @SerializedName("cluster_id")
    var clusterId: String? = null

    var name: String? = null
}
