/*
 * Zero-argument callback that opens the game on the held room activity.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

class LiveControlClickAction(private val activity: LiveRoomActivity) : Function0<Unit> {
    override fun invoke() {
        activity.openGame()
    }
}
