package com.netease.android.cloudgame.utils

import android.graphics.Color

object ColorUtils {
    /** A colour given as "#RRGGBB", "#AARRGGBB" or without the "#"; [default] when absent or unreadable. */
    @JvmStatic
    fun parseColor(color: String?, default: Int): Int {
        if (color.isNullOrBlank()) return default
        val text = color.trim()
        return try {
            Color.parseColor(if (text.startsWith("#")) text else "#$text")
        } catch (e: IllegalArgumentException) {
            default
        }
    }
}
