package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp

/**
 * The speed test set up for a game type: the URL the bandwidth is measured on, and the bandwidth
 * (bits per second) each picture quality needs, at 720p and at the two 1080p sizes. Once bps is set
 * to a measured bandwidth, quality (and its 1080p forms) is the best one it reaches.
 */
class SpeedResponse : SimpleHttp.Response() {
    @SerializedName("speed_url")
    var speedUrl: String = ""

    /** Seconds a measured bandwidth stays valid. */
    @SerializedName("speed_test_expire")
    var speedTestExpire: Int = 0

    @SerializedName("no_speed_test")
    var noSpeedTest: Boolean = false

    /** On: the bandwidth requirements of the servers are not raised to qualityRequired. */
    @SerializedName("min_bandwidth_limit_switch")
    var minBandwidthLimitSwitch: Boolean = false

    /** The quality the servers' bandwidth requirement is raised to. */
    @SerializedName("quality_required")
    var qualityRequired: String? = null

    @SerializedName("low")
    var low: Int = 0

    @SerializedName("middle")
    var middle: Int = 0

    @SerializedName("high")
    var high: Int = 0

    @SerializedName("bluray")
    var bluray: Int = 0

    /** Needs at 1920*1080 and at 2496*1080, by quality name. */
    @SerializedName("quality_1080")
    var quality1080: Map<String, Int>? = null

    @SerializedName("quality_1081")
    var quality1081: Map<String, Int>? = null

    /** The measured bandwidth the qualities are chosen for. */
    @Transient
    var bps: Long = 0

    val quality: String
        get() = bestFor(mapOf("low" to low, "middle" to middle, "high" to high, "bluray" to bluray))

    fun get1080Quality(): String = bestFor(quality1080 ?: mapOf())

    fun get1081Quality(): String = bestFor(quality1081 ?: mapOf())

    /** What a server of this resolution needs for qualityRequired; 0 when unknown. */
    fun getBandwidthRequired(resolutionType: String?): Int {
        val needs = when (resolutionType) {
            "2496*1080" -> quality1081
            "1920*1080" -> quality1080
            else -> mapOf("low" to low, "middle" to middle, "high" to high, "bluray" to bluray)
        }
        return needs?.get(qualityRequired) ?: 0
    }

    /** The best quality whose need bps meets, from low up to bluray; "low" when it meets none. */
    private fun bestFor(needs: Map<String, Int>): String {
        var best = "low"
        for (level in LEVELS) {
            val need = needs[level] ?: continue
            if (need > 0 && bps >= need) best = level
        }
        return best
    }

    private companion object {
        val LEVELS = listOf("low", "middle", "high", "bluray")
    }
}
