package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName

/** One VIP purchase bonus of the in-game welfare centre ("purchase_givings" of /api/v2/purchase_giving/list). */
class GamingBonuses {
    @SerializedName("activity_id")
    var activityId: String? = null

    @SerializedName("activity_name")
    var activityName: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("activity_award_list")
    var activityAwardList: List<GamingBonusAward> = emptyList()

    /** The recharge that earns the bonus; without it the row has no buy button. */
    @SerializedName("recharge")
    var recharge: Recharge? = null

    class Recharge {
        @SerializedName("id")
        var id: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("price")
        var price: String? = null

        @SerializedName("prompt")
        var prompt: String? = null

        /** The pay page's tab to open. */
        @SerializedName("pay_h5_tab")
        var payH5Tab: String? = null
    }
}

/** One award of a [GamingBonuses] activity. */
class GamingBonusAward {
    @SerializedName("title")
    var title: String? = null

    @SerializedName("desc")
    var desc: String? = null

    @SerializedName("icon")
    var icon: String? = null
}
