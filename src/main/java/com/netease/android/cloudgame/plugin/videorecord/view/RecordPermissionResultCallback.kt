/*
 * Routes a RoomController result: when isReady is true it calls onGranted; otherwise it calls
 * onDenied if one was given and shows a toast from a string resource.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import app.contract.RoomController
import app.contract.RoomHandlerProvider
import res.R
import app.toast.ToastUtils

class RecordPermissionResultCallback(private val onGranted: () -> Unit, private val onDenied: (() -> Unit)?) : RoomHandlerProvider {

    override fun bindRoomHandler(result: RoomController) {
        if (result.isReady()) {
            onGranted()
        } else {
            onDenied?.invoke()
            ToastUtils.showIconToastRes(R.string.main_video_record_tips_2)
        }
    }

}
