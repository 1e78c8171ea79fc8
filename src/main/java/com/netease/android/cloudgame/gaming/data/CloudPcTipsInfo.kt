package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The tips part of [CloudPcInfo]: what happened to the cloud PC ("new", "recreated", "to_expired")
 * with its last expiry and recycle dates.
 */
class CloudPcTipsInfo : Serializable {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("last_expire_time")
    var lastExpireTime: Long = 0

    @SerializedName("recycle_date")
    var recycleDate: Long = 0
}
