/*
 * Holds the welfare-center payload as mapped by Gson, and is Serializable for passing between
 * components. It combines unread counts, a list of floating activities and several free-play and
 * VIP records. Two getters turn the optional time records into flags, treating an absent record as
 * false.
 */
package com.netease.android.cloudgame.gaming.data

import com.netease.android.cloudgame.plugin.export.data.DakaActivityInfo
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import app.gameevent.ActivityTimeRange
import app.gameevent.CountdownTime
import app.gameevent.DailyTimeInfo

class GameWelfareCenterInfo : Serializable {
    @SerializedName("unread_activity_count")
    var unReadActivityCount: Int = 0

    @SerializedName("levitating_ball_activities")
    var hotActivityList: List<HotActivityInfo> = emptyList()

    @SerializedName("game_free")
    var gameFree: UserInfoResponse.GameFree? = null

    @SerializedName("next_game_free")
    var nextGameFree: ActivityTimeRange? = null

    @SerializedName("exp_info")
    var pcFree: CountdownTime? = null

    @SerializedName("pc_vip")
    var pcVipForGame: DailyTimeInfo? = null

    @SerializedName("daka_activity")
    var dakaActivity: DakaActivityInfo? = null

    val isNextGameFree: Boolean
        get() {
            // A null nextGameFree and an inactive one both give false.
            if (nextGameFree?.isActive == true) {
                return true
            }
            return false
        }

    val isPcFree: Boolean
        get() {
            pcFree?.let {
                // Uses the payload's own currentTime, not the device clock: endTime 500 with
                // currentTime 400 gives true, while endTime 0 always gives false.
                if (it.endTime > 0 && it.endTime > it.currentTime) {
                    return true
                }
            }
            return false
        }
}
