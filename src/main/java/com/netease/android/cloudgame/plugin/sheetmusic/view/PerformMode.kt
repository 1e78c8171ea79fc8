package com.netease.android.cloudgame.plugin.sheetmusic.view

/** How a sheet is performed: free play, scored play, or practice. */
enum class PerformMode {
    PLAY, SCORE, PRACTICE;

    /** The mode's "type" in the perform page's reports. */
    val reportType: String
        get() = name.lowercase()
}
