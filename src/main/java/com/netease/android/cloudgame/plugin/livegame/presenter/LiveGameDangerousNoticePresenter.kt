/*
 * Drives the host's notice about a flagged controller and the choice whether to confirm
 * protection. The presenter attaches on creation and detaches on the owner's ON_DESTROY.
 * setDangerousController shows the title with an empty name and fills in the contact's nickname
 * once ContactApi answers. It wires the negative button to setHostProtect for the user and the
 * positive button to confirmProtect plus a toast. Both buttons resync room info from their API
 * callbacks and report an event with scene in_room.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.ContactApi
import app.contract.PresenterProvider
import app.contract.ViewStateUpdater
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.toast.ToastUtils

class LiveGameDangerousNoticePresenter(
    owner: LifecycleOwner,
    val contentView: View
) : AbstractViewPresenter(owner, contentView), LifecycleObserver {

    private val tag = "LiveGameDangerousNoticePresenter"

    init {
        // With the observer added and onAttach called immediately, the presenter is attached from
        // construction until ON_DESTROY.
        owner.lifecycle.addObserver(this)
        onAttach()
    }

    fun setDangerousController(userId: String?) {
        Logger.debug(tag, "setDangerousController $userId")
        val nickName = contentView.findViewById<TextView>(LiveGameResIds.dangerousNoticeText)!!
        nickName.text = formatResString(LiveGameStrings.dangerousNoticeTitle, "")
        ServiceLocator.get("account", ContactApi::class.java).bindContactAvatar(userId, nickName,
            DangerousContactBinder(nickName)
        )
        contentView.findViewById<View>(LiveGameResIds.negativeButton)!!.setDebouncedClickListener {
            // A null userId is sent as an empty string; the call is still made.
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).setHostProtect(userId ?: "") {
                ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
            }
            ReportServiceHolder.getReportService().reportEvent("liveroom_protect_host_no",
                hashMapOf("scene" to "in_room"))
        }
        contentView.findViewById<View>(LiveGameResIds.positiveButton)!!.setDebouncedClickListener {
            // The toast and the resync run only from confirmProtect's callback, not directly on
            // the click.
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).confirmProtect() {
                ToastUtils.showToastRes(LiveGameStrings.protectConfirmedToast)
                ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
            }
            ReportServiceHolder.getReportService().reportEvent("liveroom_protect_host_yes",
                hashMapOf("scene" to "in_room"))
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.debug(tag, "onDestroy")
        onDetach()
    }

    private class DangerousContactBinder(private val textView: TextView) : ViewStateUpdater<Contact>() {
        override fun onUpdate(isFullUpdate: Boolean, item: Contact?) {
            // A null contact leaves the empty-name title in place.
            item ?: return
            textView.text = formatResString(LiveGameStrings.dangerousNoticeTitle, item.nickName)
        }
    }

}
