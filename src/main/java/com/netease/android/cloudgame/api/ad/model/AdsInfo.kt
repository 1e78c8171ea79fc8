/*
 * Holds the server's ad decision for one scene: whether to display, which ad and its type, plus
 * the user, device and time-range counters with their limits. The limit methods compare those
 * counters. reportLimitError sends one report for the first reached limit it finds. The self-built
 * getters pick ids for a given platform from the ads_infos list.
 */
package com.netease.android.cloudgame.api.ad.model

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.utils.DevicesUtils
import app.report.ReportServiceHolder

class AdsInfo : AdsIdInfo() {
    @SerializedName("scene_value")
    var sceneValue: String? = null

    @SerializedName("limit_times")
    var limitTimes: Int = 0

    @SerializedName("user_times")
    var userTimes: Int = 0

    @SerializedName("device_times")
    var deviceTimes: Int = 0

    @SerializedName("ads_type")
    var adsType: String? = null

    @SerializedName("display")
    var display: Boolean = false

    @SerializedName("time_range_limit_times")
    var timeRangeLimitTimes: Int = 0

    @SerializedName("time_range_user_times")
    var timeRangeUserTimes: Int = 0

    @SerializedName("is_last_time_range")
    var isLastTimeRange: Boolean = false

    @SerializedName("is_time_ranged")
    var isTimeRanged: Boolean = false

    @SerializedName("tips")
    var tips: String? = null

    @SerializedName("ads_infos")
    var selfBuiltAdsIdList: List<AdsIdInfo> = emptyList()

    /**
     * 是否是激励广告
     */
    fun isRewardVideoType(): Boolean = adsType == "reward_video"

    /**
     * 已达全局次数限制或者特定时间段为最后时间段且限制生效
     */
    fun reachGlobalOrLastRangeLimit(): Boolean {
        // && binds tighter than ||, so the time-range test counts only when ranged and in the last
        // range; with limitTimes left at 0, the first test is already true.
        return deviceTimes >= limitTimes
                || userTimes >= limitTimes
                || isTimeRanged && isLastTimeRange && timeRangeUserTimes >= timeRangeLimitTimes
    }

    /**
     * 未达全局次数限制且当前时间段次数未达上限
     */
    fun hasRemainTimes(): Boolean {
        // Unlike reachGlobalOrLastRangeLimit, a used-up range blocks even when it is not the last
        // one: ranged, not last, range 3 of 3 and global 1 of 5 gives false here and false there
        // too.
        if (deviceTimes >= limitTimes) {
            return false
        }
        if (userTimes >= limitTimes) {
            return false
        }
        if (isTimeRanged && timeRangeUserTimes >= timeRangeLimitTimes) {
            return false
        }

        return true
    }

    fun reportLimitError() {
        val params = mapOf<String, Any>(
            "device_id" to DevicesUtils.getDeviceId(),
            "user_times" to userTimes,
            "device_times" to deviceTimes,
            "limit_times" to limitTimes,
            "time_ranged" to isTimeRanged,
            "last_range" to isLastTimeRange,
            "range_times" to timeRangeUserTimes,
            "range_limit" to timeRangeLimitTimes
        )
        // Only the first matching branch reports, checked in this order: device limit, user limit,
        // then the range limits; if no limit is reached, nothing is sent.
        if (deviceTimes >= limitTimes) {
            ReportServiceHolder.getService().report(4004, params)
        } else if (userTimes >= limitTimes) {
            ReportServiceHolder.getService().report(4003, params)
        } else if (isTimeRanged && isLastTimeRange && timeRangeUserTimes >= timeRangeLimitTimes) {
            ReportServiceHolder.getService().report(4002, params)
        } else if (isTimeRanged && !isLastTimeRange && timeRangeUserTimes >= timeRangeLimitTimes) {
            ReportServiceHolder.getService().report(4001, params)
        }
    }

    /**
     * Takes the first ads_infos entry on that platform; returns an empty string if none matches or
     * if its adsId is null.
     */
    fun getSelfBuiltToponId(): String {
        return selfBuiltAdsIdList.find { adsInfo ->
            adsInfo.isToponPlatform()
        }?.adsId ?: ""
    }

    fun getSelfBuiltGroMoreId(): String {
        return selfBuiltAdsIdList.find { adsInfo ->
            adsInfo.isGroMorePlatform()
        }?.adsId ?: ""
    }

    override fun toString(): String {
        return "scene_value:$sceneValue, adsId:${adsId}, ads_platform:${adsPlatform}, ads_type:$adsType"+
          ", display: $display, limit_times: $limitTimes, user_times:$userTimes, device_times:$deviceTimes"+
          ", [ranged: $isTimeRanged, range_limit: $timeRangeLimitTimes, range_times: $timeRangeUserTimes, range_tips: $tips]"
    }
}
