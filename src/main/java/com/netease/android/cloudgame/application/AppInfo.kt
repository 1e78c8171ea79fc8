/*
 * Holds build metadata and derives a human-readable version string from it.
 */
package com.netease.android.cloudgame.application

data class AppInfo(
    val versionName: String,
    val versionCode: Int,
    val applicationId: String,
    val buildType: String,
    val isDev: Boolean,
    val isDebug: Boolean,
    val gitRevision: String,
    val gitUsername: String,
    val devVersionName: String,
    val productFlavor: String,
    val buildTag: String?,
    val ncgChannel: String
) {
    /**
     * Debug takes precedence over dev: with isDebug true, devVersionName 1.2 and gitUsername ci,
     * the result is 1.2@debug_ci, while a build with neither flag gets devVersionName alone.
     */
    val displayVersion: String
        get() = if (isDebug) {
            "$devVersionName@debug_$gitUsername"
        } else if (isDev) {
            "$devVersionName@qa_$gitRevision"
        } else {
            devVersionName
        }
}
