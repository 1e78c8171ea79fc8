/*
 * Shows a countdown notice for a pending recycle action that the host can cancel.
 * setRecycleActionTimeout stores the request id, action text and seconds, then starts a one-second
 * tick on the app handler. Each tick rewrites the text and lowers the counter; when the counter
 * reaches zero, room info is resynced. init does not call onAttach, so ticks run only while
 * isAttached is true. onDetach, also reached on ON_DESTROY, stops the tick and clears the request
 * id.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.PresenterProvider
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class LiveGameControlProtectRecycleActionPresenter(
    owner: LifecycleOwner,
    private val contentView: View
) : AbstractViewPresenter(owner, contentView), LifecycleObserver {

    private val tag = "LiveGameControlProtectRecycleActionPresenter"

    init {
        owner.lifecycle.addObserver(this)
    }

    /**
     * Looked up once at construction, so a layout without timeoutText makes construction throw.
     */
    private val timeoutView = contentView.findViewById<TextView>(LiveGameResIds.timeoutText)!!
    private var actionText: String? = null
    private val baseText = getResString(LiveGameStrings.recycleActionNotice)
    /**
     * Seconds left, lowered by one per tick down to 0.
     */
    private var remainingSeconds = 0
    private var requestId: String? = null

    /**
     * Each tick draws the current count before countdown lowers it, so a start of 3 shows 3, 2, 1,
     * 0 and then resyncs; a tick that finds the presenter detached ends the chain.
     */
    private val tickTask = Runnable {
        if (isAttached()) {
            updateTimeoutText()
            countdown()
        }
    }

    private fun countdown() {
        // Removing pending ticks first keeps only one tick queued, even when
        // setRecycleActionTimeout restarts the countdown.
        CGApp.getHandler().removeCallbacks(tickTask)
        if (remainingSeconds > 0) {
            remainingSeconds -= 1
            CGApp.getHandler().postDelayed(tickTask, 1000)
        } else {
            ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
        }
    }

    private fun updateTimeoutText() {
        // Each "$" in actionText becomes the seconds left; for example, "cancel in $s" with 5 left
        // gives "cancel in 5s". A null or empty text leaves only the base notice.
        val action = actionText?.replace("$", remainingSeconds.toString()) ?: ""
        if (action.isNotEmpty()) {
            timeoutView.text = "$baseText,$action"
        } else {
            timeoutView.text = baseText
        }
    }

    override fun onDetach() {
        super.onDetach()
        CGApp.getHandler().removeCallbacks(tickTask)
        // Clearing requestId lets a later call for the same request start a fresh countdown.
        this.requestId = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.debug(tag, "onDestroy")
        onDetach()
    }

    fun setRecycleActionTimeout(requestId: String?, text: String?, remainingSeconds: Int) {
        Logger.debug(tag, "setRecycleActionTimeout $requestId, $text, $remainingSeconds")
        // A repeated call for the same request is ignored unless it brings fewer seconds than are
        // left. For example, with 30 stored, a call with 28 restarts from 28, but a call with 31
        // is ignored.
        if (equalsNonEmpty(this.requestId, requestId) && remainingSeconds >= this.remainingSeconds) {
            // same request is already counting down
            return
        }
        actionText = text
        this.remainingSeconds = remainingSeconds
        this.requestId = requestId
        updateTimeoutText()
        countdown()
        // Cancel stops the tick and resyncs only in cancelRecycleAction's callback; until that
        // callback runs, the countdown keeps going.
        contentView.findViewById<View>(LiveGameResIds.cancelButton)!!.setDebouncedClickListener {
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java).cancelRecycleAction {
                CGApp.getHandler().removeCallbacks(tickTask)
                ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().syncRoomInfo(null)
            }
            ReportServiceHolder.getReportService().userV2("liveroom_protect_guest_notice_host_cancel")
        }
    }

}
