package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.netease.android.cloudgame.application.CGApp
import logging.Logger

/**
 * The app's version and platform as the server knows them, version comparison, and the installed
 * apps and system abilities that features depend on.
 */
object VersionUtils {

    /** Platform code of this client (the Android phone app) in requests and game filters. */
    private const val PLATFORM_ANDROID = 0

    @JvmStatic
    fun getVersionName(): String = CGApp.appInfo.versionName

    @JvmStatic
    fun getVersionCode(): Int = CGApp.appInfo.versionCode

    @JvmStatic
    fun getPlatform(context: Context?): Int = PLATFORM_ANDROID

    @JvmStatic
    fun getRevision(): String = CGApp.appInfo.gitRevision

    /** Suffix of the release name in crash reports: the build tag, if the build has one. */
    @JvmStatic
    fun getReleaseSuffix(): String = CGApp.appInfo.buildTag.orEmpty()

    /**
     * Compares dotted versions part by part as numbers ("2.10" > "2.9"); a missing or non-numeric
     * part counts as 0, so "2.8" equals "2.8.0" and a blank version is the lowest.
     */
    @JvmStatic
    fun compareVersion(version1: String?, version2: String?): Int {
        val a = version1.orEmpty().split('.')
        val b = version2.orEmpty().split('.')
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return x.compareTo(y)
        }
        return 0
    }

    private fun isInstalled(packageName: String): Boolean = try {
        CGApp.getApplication().packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun isWeChatInstalled(): Boolean = isInstalled("com.tencent.mm")

    @JvmStatic
    fun isAlipayInstalled(): Boolean = isInstalled("com.eg.android.AlipayGphone")

    /** Systems before Android 8 have no notification settings page to send the user to. */
    @JvmStatic
    fun isRestricted(context: Context?): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.O

    /** Whether a page may turn the screen: not while the activity shares the screen. */
    @JvmStatic
    fun isSupported(context: Context?): Boolean {
        val activity = ViewUtils.getActivity(context) ?: return false
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode
    }

    /** This version pays through the H5 cashier page. */
    @JvmStatic
    fun isPayH5Supported(): Boolean = true

    /** This version handles the cloud PC expiry check before a game starts. */
    @JvmStatic
    fun isAbilityEnabled(): Boolean = true

    /** Logs who made a call (its stack), for calls that should not happen. */
    @JvmStatic
    fun logCall(tag: String) {
        Logger.info(tag, Log.getStackTraceString(Throwable("call")))
    }

    @JvmStatic
    fun logVersion(tag: String) {
        Logger.info(tag, "version ${getVersionName()} (${getVersionCode()}), revision ${getRevision()}")
    }
}
