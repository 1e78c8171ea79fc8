/*
 * Holds a cloud PC's state as mapped by Gson from snake_case keys, and is Serializable so it can
 * be passed between components. The derived getters read the optional tipsInfo and fall back to 0,
 * "" or false when it is absent. isCloudPcExpired compares the two server-supplied times instead
 * of the device clock.
 */
package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CloudPcInfo : Serializable {
    @SerializedName("expire_time")
    var expireTime: Long = 0

    @SerializedName("current_time")
    var currentTime: Long = 0

    // 存储容量, 单位GB
    @SerializedName("cloud_pc_data_quota_gb")
    var cloudPcDataQuotaGb = 0

    @SerializedName("has_coupon")
    var couponCount = 0

    @SerializedName("type")
    var type = 0

    @SerializedName("tips_info")
    var tipsInfo: CloudPcTipsInfo? = null

    @SerializedName("recycle_time")
    var recycleTime = 0

    @SerializedName("recycle_days")
    var recycleDays: Int = 0

    fun getCloudPcExpireTime(): Long {
        return expireTime
    }

    val cloudPcLastExpireTime: Long
        get() {
            // Returning inside apply leaves the getter early with the tips value, so 0 is reached
            // only when tipsInfo is null.
            tipsInfo?.apply {
                return lastExpireTime
            }
            return 0
        }

    val cloudPcRecycledDate: Long
        get() {
            tipsInfo?.apply {
                return recycleDate
            }
            return 0
        }

    val cloudPcType: String?
        get() {
            tipsInfo?.apply {
                // Inside apply, type resolves to the tips info's type, not this class's Int type
                // field; the same holds for the three type checks below.
                return type
            }
            return ""
        }

    fun getPCDataQuotaGB(): Int {
        return cloudPcDataQuotaGb
    }

    /**
     * True only for the exact string "new"; a null tipsInfo or null type gives false.
     */
    val isCloudPcTypeNew: Boolean
        get() {
            tipsInfo?.apply {
                return "new" == type
            }

            return false
        }

    val isCloudPcTypeRecreated: Boolean
        get() {
            tipsInfo?.apply {
                return "recreated" == type
            }
            return false
        }

    val isCloudPcTypeToExpired: Boolean
        get() {
            tipsInfo?.apply {
                return "to_expired" == type
            }
            return false
        }

    val isCloudPcExpired: Boolean
        get() {
            val expireTimeSecond: Long = expireTime
            // Both times must be positive, so a missing field (0) never counts as expired: expire
            // 100 with current 200 gives true, but expire 0 with current 200 gives false.
            if (expireTimeSecond > 0 &&
                currentTime > 0 &&
                expireTimeSecond < currentTime
            ) {
                return true
            }
            return false
        }
}
