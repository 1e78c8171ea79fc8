package com.netease.android.cloudgame

import com.netease.android.cloudgame.application.CGApp

/**
 * Features switched on from a minimum app version in the remote settings. A missing or unreadable
 * version leaves the feature off.
 */
object FeatureSwitch {
    @Volatile
    private var glideReduceMinVersion: Int = 0

    fun setGlideReduceMinVersion(version: String?) {
        glideReduceMinVersion = version?.trim()?.toIntOrNull() ?: 0
    }

    fun isGlideReduceEnabled(): Boolean {
        return glideReduceMinVersion > 0 && CGApp.appInfo.versionCode >= glideReduceMinVersion
    }
}
