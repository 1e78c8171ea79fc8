package com.netease.android.cloudgame.gaming.core

import android.text.TextUtils

/**
 * Supplies the share targets as one comma-joined string and maps share callback results to integer
 * codes.
 */
internal object ShareHelper {

    private val shareAbilities by lazy { TextUtils.join(",", arrayOf("WXSession", "WXTimeline", "QQSession", "QQZone")) ?: "" }

    fun getShareAbility(): String {
        return shareAbilities
    }

    /**
     * Exact, case-sensitive match: "OK" gives 0, "cancel" gives -1, and anything else gives -2.
     */
    fun parseShareResult(callbackResult: String): Int {
        return when (callbackResult) {
            "OK" -> 0
            "cancel" -> -1
            else -> -2
        }
    }

}
