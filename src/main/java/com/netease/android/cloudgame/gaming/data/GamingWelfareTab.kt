package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName

/** One tab of the in-game welfare centre (/api/v2/welfare_center/<game>/tabs). */
class GamingWelfareTab {
    @SerializedName("tab_name")
    var tabName: String? = null

    /** A [GamingWelfareTabType] name. */
    @SerializedName("tab_type")
    var tabType: String? = null

    /** The tab the centre opens on. */
    @SerializedName("is_default")
    var isDefault: Boolean = false
}

enum class GamingWelfareTabType { activity, giftpack, vip_bonus, coupon }
