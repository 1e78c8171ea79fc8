/*
 * Bottom action sheet for one broadcast feed item that offers edit, report or delete, depending on
 * whether UserInfoService.isTokenValid accepts the item's author. Each menu entry is bound in init
 * to a handler below. Edit and report leave through an ARouter route. Delete calls BroadcastApi,
 * and on success it posts a BroadcastDeleteEvent with the item id on the global event bus.
 */
package com.netease.android.cloudgame.plugin.broadcast.dialog

import android.app.Activity
import android.view.View

import api.BroadcastApi
import app.device.CustomizeSettings
import events.BroadcastFeedDeleteEvent as BroadcastDeleteEvent
import app.report.ReportServiceHolder
import app.res.idsB.ColorRes
import app.res.idsB.StringIds
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.contract.UserInfoService

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.enhance.report.ReportActivity
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.getColor2

import java.util.HashMap

class BroadcastMenuDialog(activity: Activity, private val feedItem: BroadcastFeedItem, hasEditable: Boolean = false) : ActionSheetDialog(null, activity) {
    init {
        // Report and delete use opposite results of the same check, so the sheet shows either
        // report alone or delete. Edit is added before delete only when hasEditable is also true.
        // A null author is checked as an empty string.
        if (hasEditable && ServiceLocator.getService(UserInfoService::class.java).isTokenValid(feedItem.author ?: "")) {
            this.addDefaultItem("编辑", this::openEditor)
        }
        if (!ServiceLocator.getService(UserInfoService::class.java).isTokenValid(feedItem.author ?: "")) {
            this.addDefaultItem("举报", this::openReport)
        }
        if (ServiceLocator.getService(UserInfoService::class.java).isTokenValid(feedItem.author ?: "")) {
            this.addItem("删除", getColor2(ColorRes.deleteText), this::deleteBroadcast)
        }
    }

    private fun openEditor(view: View) {
        ReportServiceHolder.service.userV2("broadcast_detail_renew", HashMap<String, Any?>().also {
            it["id"] = feedItem.id ?: ""
            it["type"] = feedItem.type
        })
        // The remote setting defaults to 0, so GY-type broadcasts are refused with a toast unless
        // the value is exactly 1. Every other type always opens the editor with the item passed as
        // EDIT_BROADCAST_INFO.
        val gyBroadcastEditableSwitch =
            CustomizeSettings.getIntOrDefault("broadcast", "gy_broadcast_editable_switch", 0)
        if (feedItem.type == BroadcastFeedItem.Type.GY.ordinal && gyBroadcastEditableSwitch != 1) {
            ToastUtils.showToastText("该广播暂不支持编辑~")
        } else {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/broadcast/BroadcastPublishActivity").withSerializable("EDIT_BROADCAST_INFO", feedItem)
                .navigation(hostActivity)
        }
        // Runs on both branches, so the sheet closes even when editing is refused.
        dismiss()
    }

    private fun openReport(view: View) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/enhance/ReportActivity")
            .withSerializable("FEEDBACK_REQUEST", ReportActivity.FeedbackRequest().apply {
                tags = listOf("举报广播")
                targetObjId = feedItem.id
            }).navigation(hostActivity)
        dismiss()
    }

    private fun deleteBroadcast(view: View) {
        // Nothing is dismissed here. The sheet closes only in onDeleteSuccess, so after a failed
        // delete it stays open and shows the server message as a toast.
        ServiceLocator.getService("broadcast", BroadcastApi::class.java).deleteBroadcast(feedItem.id ?: "", success = { response ->
            onDeleteSuccess(response)
        }, error = { code, msg ->
            onDeleteFailed(code, msg)
        })
    }

    private fun onDeleteSuccess(response: SimpleHttp.Response) {
        ToastUtils.showPlainToastRes(StringIds.deleteSuccess)
        dismiss()
        EventBuses.globalBus.post(BroadcastDeleteEvent(feedItem.id))
    }

    private fun onDeleteFailed(code: Int, msg: String) {
        ToastUtils.showToastText(msg)
    }
}
