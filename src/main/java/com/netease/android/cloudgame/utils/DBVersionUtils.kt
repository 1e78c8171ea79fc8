package com.netease.android.cloudgame.utils

/** Remembers, per database, the app version that last opened it. */
object DBVersionUtils {
    fun markDatabaseOpened(name: String) {
        SpUtils.putString("db_opened_version_$name", VersionUtils.getVersionName())
    }
}
