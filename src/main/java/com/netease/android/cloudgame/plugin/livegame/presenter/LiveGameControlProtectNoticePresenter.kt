/*
 * Drives the notice in which a guest answers an account protection request tied to a followed
 * user. The presenter attaches itself on creation and detaches on the owner's ON_DESTROY.
 * setProtectController first shows the title with an empty name and fills in the contact's
 * nickname once ContactApi delivers it. It also wires the yes and no buttons to
 * answerProtectNotice; each answer's callback resyncs room info, so the room state decides what
 * shows next. A question icon opens a popup with configurable help text.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.commonui.dialog.CommonDescPopupWindow
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettingsConfig
import app.contract.ContactApi
import app.contract.PresenterProvider
import app.contract.ViewStateUpdater
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class LiveGameControlProtectNoticePresenter(
    owner: LifecycleOwner,
    val contentView: View
) : AbstractViewPresenter(owner, contentView), LifecycleObserver {

    private val tag = "LiveGameProtectNoticePresenter"

    init {
        // Observing the owner lets onDestroy detach the presenter later; onAttach runs right away,
        // so the presenter is attached from construction on.
        owner.lifecycle.addObserver(this)
        onAttach()
    }

    fun setProtectController(followUserId: String) {
        Logger.debug(tag, "setProtectController $followUserId")
        val textView = contentView.findViewById<TextView>(LiveGameResIds.protectNoticeText)!!
        // The title shows an empty name until the contact lookup calls ProtectContactBinder with
        // the nickname.
        textView.text = formatResString(LiveGameStrings.protectNoticeTitle, "")
        // This event is reported on every call, including repeated calls for the same user.
        ReportServiceHolder.getReportService().userV2("liveroom_protect_guest_commit")
        ServiceLocator.get("account", ContactApi::class.java).bindContactAvatar(followUserId, textView,
            ProtectContactBinder(textView)
        )
        // Room info is resynced from answerProtectNotice's callback, not directly on the click.
        contentView.findViewById<View>(LiveGameResIds.negativeButton)!!.setDebouncedClickListener {
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).answerProtectNotice(false) {
                ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
            }
            ReportServiceHolder.getReportService().userV2("liveroom_protect_guest_commit_no")
        }
        contentView.findViewById<View>(LiveGameResIds.positiveButton)!!.setDebouncedClickListener {
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).answerProtectNotice(true) {
                ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
            }
            ReportServiceHolder.getReportService().userV2("liveroom_protect_guest_commit_yes")
        }
        val questionIcon = contentView.findViewById<ImageView>(LiveGameResIds.questionIcon)!!
        questionIcon.setDebouncedClickListener {
            val descPopupWindows = CommonDescPopupWindow(context, CommonDescPopupWindow.Orientation.TOP)
            // The help text comes from the liveroom settings group and defaults to empty; when it
            // is empty, the popup is built but not shown.
            val text = CustomizeSettingsConfig
                .getStringOrDefault(
                    "liveroom",
                    "account_protect_notice_text_guest",
                    ""
                )
            if (text.isNotEmpty()) {
                descPopupWindows.setDescription(text)
                descPopupWindows.showAtAnchor(questionIcon)
            }
        }
    }

    /**
     * Runs when the owner reaches ON_DESTROY and detaches the presenter, pairing with the onAttach
     * in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.debug(tag, "onDestroy")
        onDetach()
    }

    private class ProtectContactBinder(private val textView: TextView) : ViewStateUpdater<Contact>() {
        override fun onUpdate(isFullUpdate: Boolean, item: Contact?) {
            // A null contact leaves the empty-name title in place.
            item ?: return
            textView.text = formatResString(LiveGameStrings.protectNoticeTitle, item.nickName)
        }
    }

}
