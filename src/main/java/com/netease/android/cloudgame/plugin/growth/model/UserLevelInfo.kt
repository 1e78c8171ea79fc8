package com.netease.android.cloudgame.plugin.growth.model

import com.google.gson.annotations.SerializedName

/** The growth levels: each level with the growth value it starts at. */
class UserLevelInfo {
    @SerializedName("reward_list")
    var rewardList: List<LevelReward> = emptyList()

    class LevelReward {
        @SerializedName("level")
        var level: Int = 0

        @SerializedName("min_growth_value")
        var minGrowthValue: Int = 0
    }
}
