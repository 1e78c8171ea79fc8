package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/**
 * The distribution channel the app was built for (AppInfo.ncgChannel) and the rules tied to it.
 */
object ApkChannelUtil {

    @JvmStatic
    fun getChannel(): String = CGApp.appInfo.ncgChannel

    /** Internal test builds: their channel name starts with "test". */
    @JvmStatic
    fun isTestChannel(): Boolean = getChannel().startsWith("test")

    /** Test builds get no in-app upgrade. */
    @JvmStatic
    fun isUpgradeDisabled(): Boolean = isTestChannel()

    /** The emulator channel, which decodes video in its own way. */
    @JvmStatic
    fun isSpecialChannel(): Boolean = getChannel() == "mumu"

    /**
     * A runtime permission request is skipped for an empty permission name and in the emulator
     * channel.
     */
    @JvmStatic
    fun isPermissionSkipped(permission: String?): Boolean = permission.isNullOrEmpty() || isSpecialChannel()

    /**
     * True when values cached in [sp] were written by another version of the app (or none); the
     * current version is then recorded, so the next call answers false.
     */
    @JvmStatic
    fun isCacheInvalid(sp: SharedPreferences, context: Context): Boolean {
        val version = CGApp.appInfo.versionCode
        if (sp.getInt("cache_version_code", -1) == version) return false
        sp.edit().putInt("cache_version_code", version).apply()
        return true
    }
}
