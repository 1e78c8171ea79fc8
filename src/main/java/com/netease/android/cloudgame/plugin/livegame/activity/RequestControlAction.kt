/*
 * Zero-argument callback that makes the held room activity request control of the given room when
 * invoked.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import com.netease.android.cloudgame.plugin.export.data.GetRoomResp

class RequestControlAction(private val activity: LiveRoomActivity, private val room: GetRoomResp) : Function0<Unit> {
    override fun invoke() {
        activity.requestControl(room)
    }
}
