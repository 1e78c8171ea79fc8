package com.netease.android.cloudgame.utils

/** Names of the per-game folders under the app's storage. */
object GameDirUtils {
    /** The game code with every character that is not safe in a file name replaced by '_'. */
    fun toDirName(gameCode: String): String = gameCode.replace(Regex("[^A-Za-z0-9._-]"), "_")
}
