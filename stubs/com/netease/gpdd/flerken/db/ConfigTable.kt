// Stand-in for the maker's Flerken SDK: its persisted settings, kept in SharedPreferences.
package com.netease.gpdd.flerken.db

import android.content.Context
import com.netease.gpdd.flerken.util.AppContextHolder

object ConfigTable {
    private const val KEY_INSTALL_ID = "install_id"

    private val prefs
        get() = AppContextHolder.app.getSharedPreferences("flerken_config", Context.MODE_PRIVATE)

    var installId: String?
        get() = prefs.getString(KEY_INSTALL_ID, null)
        set(value) {
            prefs.edit().putString(KEY_INSTALL_ID, value).apply()
        }
}
