/*
 * Shows a countdown for a pending recycle action on an overlay, then starts the room timer when
 * the countdown ends. setRecycleActionTimeout stores the action, writes the first text and starts
 * a chain of one-second tickRunnable posts on the app handler. Each tick redraws the text and
 * calls startCountdown, which decrements until zero and then calls startTimer on the
 * PresenterProvider config. The cancel button stops the chain once cancelRecycleAction answers and
 * starts the timer straight away. onDetach, also run on ON_DESTROY, drops any pending tick and
 * clears actionId.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.network.log.LiveGameRoomApi
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.PresenterProvider
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class LiveGameFullScreenControlRecycleActionPresenter(lifecycleOwner: LifecycleOwner, private val container: View) :
    AbstractViewPresenter(lifecycleOwner, container), LifecycleObserver {

    private val TAG = "LiveGameFullScreenControlRecycleActionPresenter"
    private val timerText: TextView
    private val baseText: String
    private var actionLabel: String? = null
    private var remainingSeconds = 0
    private var actionId: String? = null

    init {
        lifecycleOwner.lifecycle.addObserver(this)
        timerText = container.findViewById<TextView>(LiveGameResIds.ID_OVERLAY_ACTION_TIMER)!!
        baseText = getString(LiveGameStrings.STRING_OVERLAY_ACTION_TIMER)
    }

    override fun onDetach() {
        super.onDetach()
        CGApp.getHandler().removeCallbacks(tickRunnable)
        // Clearing actionId lets a later call with the same id get past the guard in
        // setRecycleActionTimeout.
        this.actionId = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.info(TAG, "onDestroy")
        onDetach()
    }

    fun setRecycleActionTimeout(actionId: String, actionLabel: String, showSeconds: Int) {
        Logger.info(TAG, "setRecycleActionTimeout $actionLabel, $showSeconds")
        // A repeat of the current action restarts only with a smaller value. For example, with the
        // same id and remainingSeconds 3, showSeconds 5 is ignored and showSeconds 2 restarts the
        // countdown from 2.
        if (this.actionId.equalsNonEmpty(actionId) && showSeconds >= remainingSeconds) {
            return
        }
        this.actionLabel = actionLabel
        this.actionId = actionId
        remainingSeconds = showSeconds
        updateText()
        startCountdown()
        // The cancel listener is set again on each call that passes the guard.
        container.findViewById<View>(LiveGameResIds.ID_OVERLAY_ACTION_CANCEL)!!.setDebouncedClickListener {
            val roomApi = ServiceLocator.getService(
                "livegame",
                LiveGameRoomApi::class.java
            )
            roomApi.cancelRecycleAction { response ->
                CGApp.getHandler().removeCallbacks(tickRunnable)
                ServiceLocator.get(PresenterProvider::class.java)
                    .presenterConfig
                    .startTimer()
            }
            ReportServiceHolder.getService().userV2("liveroom_protect_guest_notice_host_cancel")
        }
    }

    private val tickRunnable = Runnable {
        // If the presenter is detached or the container is not visible when a tick fires, nothing
        // is redrawn or reposted, so the chain ends without calling startTimer.
        if (isAttached() && container.visibility == View.VISIBLE) {
            updateText()
            startCountdown()
        }
    }

    private fun startCountdown() {
        CGApp.getHandler().removeCallbacks(tickRunnable)
        // The text is drawn before each decrement. For showSeconds 3 the overlay shows 3, 2, 1, 0
        // one second apart, and startTimer runs on the tick that finds zero.
        if (remainingSeconds > 0) {
            remainingSeconds--
            CGApp.getHandler().postDelayed(tickRunnable, 1000)
        } else {
            ServiceLocator.get(PresenterProvider::class.java)
                .presenterConfig
                .startTimer()
        }
    }

    /**
     * actionLabel is non-null only after setRecycleActionTimeout, and ticks are posted only after
     * that call.
     */
    private fun updateText() {
        // "$" in the label is the placeholder for the remaining seconds
        val timeStr = actionLabel!!.replace("$", remainingSeconds.toString())
        // For a label "$s" with 5 seconds left, the text becomes baseText followed by ",5s".
        timerText.text = "$baseText,$timeStr"
    }
}
