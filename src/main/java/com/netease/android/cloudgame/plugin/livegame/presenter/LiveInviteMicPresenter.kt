/*
 * Connects the agree and reject buttons of a microphone invite view to the live room API. A
 * success answer hides the invite. Error answers show the server message as a toast, except
 * rejections with code 1710 or 1924, which hide the invite without a toast. hideInvite removes the
 * current account from the room's invited list, posts BooleanHolder(false) on the global bus and
 * hides the view.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import app.report.ReportServiceHolder as Analytics
import app.network.log.LiveGameRoomApi
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.livegame.LiveGamePlugin
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.UserInfoService
import model.BooleanHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

class LiveInviteMicPresenter(val view: View) {
    init {
        view.findViewById<View>(LiveGameResIds.ID_INVITE_AGREE).setDebouncedClickListener {
            agreeInvite()
        }
        view.findViewById<View>(LiveGameResIds.ID_INVITE_REJECT).setDebouncedClickListener {
            rejectInvite()
        }
    }

    private fun agreeInvite() {
        val api =
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
        api.requestAgreeMic(
            { res ->
                hideInvite()
            },
            { errorCode, errorMessage ->
                if (!errorMessage.isNullOrEmpty()) {
                    ToastUtils.showToastText(errorMessage)
                }
                // On agree, these two codes also hide the invite and start the room timer after
                // any toast; other codes leave the invite showing.
                if (errorCode == 1710 || errorCode == 1924) {
                    hideInvite()
                    LiveGamePlugin.getPlugin().getLiveRoom().startTimer()
                }
            })
        // The report is sent as soon as the request is issued, before any answer, with an empty
        // room_id when there is no room info.
        val map = HashMap<String, String>()
        map["room_id"] = LiveGamePlugin.getPlugin().getLiveRoom().getRoomInfo()?.roomId ?: ""
        Analytics.getReportService().userV2("invite_micro_agree", map)
    }

    private fun rejectInvite() {
        val api =
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
        api.requestRejectMic(
            { res ->
                hideInvite()
            },
            { errorCode, errorMessage ->
                if (errorCode == 1710 || errorCode == 1924) {
                    hideInvite()
                } else if (!errorMessage.isNullOrEmpty()) {
                    ToastUtils.showToastText(errorMessage)
                }
            })
    }

    private fun hideInvite() {
        LiveGamePlugin.getPlugin().getLiveRoom().removeInvitedMicrophoneUser(
            ServiceLocator.get(UserInfoService::class.java).getAccountName()
        )
        EventBuses.globalBus.post(BooleanHolder(false))
        view.visibility = View.GONE
    }
}
