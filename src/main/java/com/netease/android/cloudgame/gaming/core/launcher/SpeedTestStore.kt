/*
 * Caches the most recent bandwidth measurement in private shared preferences, along with when it
 * was taken and which network it was taken on. validBandwidthMbps hands the value back only while
 * the current network label matches the saved one and the measurement is younger than the expiry
 * that saveExpireTime stores. saveBandwidth and saveExpireTime write the keys, and the getters
 * read the same keys.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import android.content.Context
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.LifecycleBinder
import kotlin.math.abs
import logging.Logger

object SpeedTestStore {

    private val speedTestPrefs =
        CGApp.getApplication().getSharedPreferences("speed_test", Context.MODE_PRIVATE)

    @JvmStatic
    fun saveBandwidth(bandwidth: Int) {
        // Bandwidth, timestamp and network label are written in one edit, so a later
        // validBandwidthMbps check always compares the value against the context it was measured
        // in; apply updates memory at once and writes to disk in the background.
        speedTestPrefs.edit()
            .putInt("bandwidth", bandwidth)
            .putLong("test_time", System.currentTimeMillis())
            .putString("network", networkDescription)
            .apply()
    }

    @JvmStatic
    val bandwidth: Int
        get() = speedTestPrefs.getInt("bandwidth", 0)

    @JvmStatic
    val validBandwidthMbps: Int
        get() {
            val lastTestNetwork = speedTestPrefs.getString("network", "")
            val currentNetwork = networkDescription
            if (lastTestNetwork != currentNetwork) {
                Logger.info(
                    "SpeedTestStore",
                    "getValidBandwidthMbps not sameNetwork, $currentNetwork, $lastTestNetwork"
                )
                return 0
            }

            val lastTestTime = speedTestPrefs.getLong("test_time", 0L)
            val expireTime = expireTimeMs
            // abs also rejects a saved time lying further ahead of the clock than the expiry. If
            // nothing was ever saved and no network info exists, both labels are empty and match,
            // but test_time defaults to 0, which is far in the past, so 0 is still returned.
            if (abs(System.currentTimeMillis() - lastTestTime) > expireTime) {
                Logger.info(
                    "SpeedTestStore",
                    "getValidBandwidthMbps, not validTime, $lastTestTime, $expireTime"
                )
                return 0
            }
            return bandwidth
        }

    @JvmStatic
    fun saveExpireTime(expireTime: Int) {
        // 单位是s
        speedTestPrefs.edit().putInt("expire_time", expireTime).apply()
    }

    @JvmStatic
    val expireTimeMs: Int
        get() = speedTestPrefs.getInt("expire_time", 21600) * 1000

    private val networkDescription: String
        get() {
            val ni = LifecycleBinder.getNetworkInfo() ?: return ""
            // Produces "type[subtype]", with a null part written as empty, so two networks of the
            // same type but a different subtype count as different networks.
            return String.format("%s[%s]", ni.typeName ?: "", ni.subtypeName ?: "")
        }
}
