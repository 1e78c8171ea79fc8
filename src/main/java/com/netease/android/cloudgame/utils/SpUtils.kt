/*
 * Stores single string, long and boolean values in the app's private "sp_utils" preferences,
 * reached through the application so callers need no Context.
 */
package com.netease.android.cloudgame.utils

import android.content.Context
import com.netease.android.cloudgame.application.CGApp

/** Small values the app keeps between starts, in its own preferences file. */
object SpUtils {
    private fun prefs() = CGApp.getApplication().getSharedPreferences("sp_utils", Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs().getString(key, null)

    /**
     * apply updates memory at once and writes to disk later; a null value removes the key, so
     * getString then gives null.
     */
    fun putString(key: String, value: String?) {
        prefs().edit().putString(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = prefs().getLong(key, default)

    fun putLong(key: String, value: Long) {
        prefs().edit().putLong(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = prefs().getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        prefs().edit().putBoolean(key, value).apply()
    }
}
