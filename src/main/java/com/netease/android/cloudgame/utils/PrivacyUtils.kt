package com.netease.android.cloudgame.utils

import android.content.Context
import com.netease.android.cloudgame.application.CGApp

/**
 * Whether the user agreed to the app's privacy policy (asked on first start), and to the terms of
 * publishing sheet music; both kept in the app's preferences.
 */
object PrivacyUtils {
    private const val PREFS = "privacy"

    private fun prefs(context: Context?) =
        (context ?: CGApp.getApplication()).getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun isPrivacyAgreed(context: Context?): Boolean = prefs(context).getBoolean("agreed", false)

    @JvmStatic
    fun setPrivacyAgreed(context: Context?) {
        prefs(context).edit().putBoolean("agreed", true).apply()
    }

    @JvmStatic
    fun isPublishPrivacyAgreed(): Boolean = prefs(null).getBoolean("publish_agreed", false)

    @JvmStatic
    fun setPublishPrivacyAgreed() {
        prefs(null).edit().putBoolean("publish_agreed", true).apply()
    }
}
