/*
 * Keeps long values in one private preferences file, looked up afresh on every access; writes and
 * removals go through apply, so they commit in the background.
 */
package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp

/** Small values kept across starts in the app's preferences. */
object KeyValueStore {
    private val prefs: SharedPreferences
        get() = CGApp.getApplication().getSharedPreferences("key_value_store", Context.MODE_PRIVATE)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    /**
     * After a key is removed, getLong answers with the caller's default again.
     */
    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
