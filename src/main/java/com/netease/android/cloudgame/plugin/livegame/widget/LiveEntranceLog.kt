package com.netease.android.cloudgame.plugin.livegame.widget

/** The log tag of the live entrance in game screens. */
object LiveEntranceLog {
    @JvmStatic
    fun tag(): String = "LiveEntrance"
}
