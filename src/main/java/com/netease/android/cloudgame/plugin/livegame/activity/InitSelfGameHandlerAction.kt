/*
 * Zero-argument callback that, when invoked, calls initSelfGame on the livegame service obtained
 * from ServiceLocator, passing the held activity.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import app.res2.ServiceLocator

class InitSelfGameHandlerAction(private val activity: LiveRoomActivity) : Function0<Unit> {
    override fun invoke() {
        ServiceLocator.getService("livegame", LiveGameService::class.java).initSelfGame(activity)
    }
}
