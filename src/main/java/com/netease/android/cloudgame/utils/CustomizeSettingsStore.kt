package com.netease.android.cloudgame.utils

import android.content.Context
import android.content.SharedPreferences
import com.netease.android.cloudgame.application.CGApp
import org.json.JSONObject

/**
 * The local copy of the server's customize settings: one preferences file, each value under
 * "<group>_<key>", and the names of the groups saved so far.
 */
object CustomizeSettingsStore {
    private const val FILE = "customize_settings"
    private const val KEY_GROUPS = "__groups"

    fun preferences(): SharedPreferences =
        CGApp.getApplication().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getString(group: String, key: String, default: String): String =
        preferences().getString("${group}_$key", default) ?: default

    fun groupNames(): List<String> = preferences().getStringSet(KEY_GROUPS, emptySet())!!.sorted()

    /** Stores a group-customize-settings answer, {group: {key: value}}; unreadable text stores nothing. */
    fun saveGroupSettings(response: String?) {
        val json = try {
            JSONObject(response ?: return)
        } catch (e: Exception) {
            return
        }
        val editor = preferences().edit()
        val names = groupNames().toMutableSet()
        for (group in json.keys()) {
            val values = json.optJSONObject(group) ?: continue
            names.add(group)
            for (key in values.keys()) {
                editor.putString("${group}_$key", values.optString(key))
            }
        }
        editor.putStringSet(KEY_GROUPS, names).apply()
    }
}
