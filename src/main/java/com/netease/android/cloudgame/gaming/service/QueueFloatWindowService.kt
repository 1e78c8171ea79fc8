/*
 * Shows a draggable floating ball for a cloud-gaming queue, driven by two LiveData streams:
 * queue-status push messages and a game ticket. startObserving registers both observers, and each
 * update stores the latest value and calls refreshFloatWindow, which redraws through
 * showFloatWindow. A ticket takes priority: the ball then counts down the ticket's remaining time
 * and opens the push activity with the ticket on click. Otherwise it shows the queue ranking. When
 * both values are null, or the ticket ball is clicked, stop dismisses the window and removes both
 * observers, so startObserving must be called again to resume.
 */
package com.netease.android.cloudgame.gaming.service

import android.graphics.Color
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.CountDownHelper
import com.netease.android.cloudgame.floatwindow.FloatDragDropWindow
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.PushActivity.ActionCode
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.device.CustomizeSettings
import app.plugin.spi.LivePluginComponent
import logging.Logger
import res.R
import router.Router
import app.res2.PluginBase
import app.res2.ServiceLocator

class QueueFloatWindowService : PluginBase.BaseApi {

    companion object {
        private const val URL_PATH_PUSH_ACTIVITY = "/app/PushActivity"
    }

    private val logTag = "QueueFloatWindowHelper"

    private var floatWindow: FloatDragDropWindow? = null

    /**
     * Latest queue status from pushMessages. stop does not clear it, so a later showFloatWindow
     * call still draws from the last value.
     */
    private var queueStatus: DataQueueStatus? = null

    private var gameTicket: AuthTicket? = null

    private val queueObserver = Observer<DataQueueStatus> {
        Logger.debug(logTag, "queue status $it")

        queueStatus = it
        refreshFloatWindow()
    }

    private val ticketObserver = Observer<AuthTicket> {
        Logger.debug(logTag, "game ticket $it")
        gameTicket = it
        refreshFloatWindow()
    }

    /**
     * Keeps the ball where the user dragged it across redraws. With no window the position stays
     * null, and showFloatWindow places the ball at its default spot.
     */
    private fun refreshFloatWindow() {
        var position: Point? = null
        val window = floatWindow
        if (window != null) {
            position = Point(window.getPosition().x, window.getPosition().y)
        }

        showFloatWindow(position)
    }

    fun showFloatWindow(position: Point?) {
        Logger.debug(logTag, "queue status: $queueStatus")
        Logger.debug(logTag, "game ticket: $gameTicket")

        val ticket = gameTicket
        val queueStat = queueStatus

        if (ticket == null && queueStat == null) {
            stop()
            return
        }

        // The ticket's gameType wins over the queue's. A type of "pc" gives a 45x60 dp ball, and
        // any other value, including the empty fallback, gives 50x50 dp.
        val type = ticket?.gameType ?: queueStat?.gameType ?: ""
        val params = if (type == "pc") {
            FrameLayout.LayoutParams(dpToPx(45), dpToPx(60))
        } else {
            FrameLayout.LayoutParams(dpToPx(50), dpToPx(50))
        }

        // The tag holds the type the window was built for. On the first call the tag is null, so a
        // window is always created. Later, a window is rebuilt only when the type changes, and
        // otherwise its existing view is reused and just refilled.
        if (floatWindow?.tag as? String != type) {
            // 初始化悬浮窗
            floatWindow?.dismiss()
            floatWindow = FloatDragDropWindow(CGApp.getApplication()).also {
                it.tag = type
                it.setDropToEdge(FloatDragDropWindow.DropToEdge.DropToHorizontal)
            }
            floatWindow!!.show(LayoutInflater.from(CGApp.getApplication()).inflate(R.layout.queue_float_window, null), params)
        }

        // Default spot is the right edge, vertically centred. For example, a 150x150 px ball on a
        // 1080x2340 screen is placed at (930, 1095).
        if (position == null) {
            val maxPos = ScreenUtils.getScreenSize(CGApp.getApplication())
            floatWindow?.setPosition(
                Point(
                    maxPos.x - params.width,
                    (maxPos.y - params.height) / 2,
                )
            )
        } else {
            floatWindow?.setPosition(position)
        }

        if (ticket != null) {
            // Without an inflated view nothing is filled in, and the ball keeps its previous
            // content.
            val wrapper = floatWindow?.getView() ?: return
            val desc1 = wrapper.findViewById<TextView>(R.id.queue_title)
            val desc2 = wrapper.findViewById<TextView>(R.id.queue_desc)
            desc2.setTextColor(getColor(R.color.queue_highlight))
            wrapper.findViewById<View>(R.id.queue_status_bg).isSelected = true
            val countDown = CountDownHelper(wrapper)
            // onTick shows the seconds left and the "want start" line. onFinish clears the
            // selected background, switches to the reservable text and hides the second line.
            countDown.setListener(object : CountDownHelper.CountDownListener {
                override fun onFinish() {
                    wrapper.findViewById<View>(R.id.queue_status_bg).isSelected = false
                    desc1.text = getString(R.string.gaming_available_for_reserve)
                    desc2.setTextOrHide(null)
                }

                override fun onTick(leftSecond: Int) {
                    desc1.text = getString(R.string.gaming_reserve_reservable_desc, leftSecond)
                    desc2.setTextOrHide(getString(R.string.gaming_reserve_want_start))
                }
            })
            countDown.setCount(ticket.remainTime().toInt())
            countDown.start(1000)

            wrapper.setDebouncedClickListener {
                Router.getInstance()
                    .build(URL_PATH_PUSH_ACTIVITY)
                    .withInt("Action_Code", ActionCode.SHOW_QUEUE_SUCCESS.ordinal)
                    .withString("Action_Json_Data", "$gameTicket")
                    .navigation(wrapper.context)

                // Ends observation after navigating, so the ball does not come back until
                // startObserving runs again.
                stop()
            }
        } else if (queueStat != null) {
            val wrapper = floatWindow?.getView() ?: return

            ImageLoader.glideLoader
                .displayUrl(CGApp.getApplication(), wrapper.findViewById<ImageView>(R.id.game_icon), queueStat.gameIcon)

            // A ranking at or below the notice threshold is highlighted. For example, ranking 5
            // with noticeRanking 10 gives the highlight colour and a selected background.
            val isNoticing = queueStat.ranking <= queueStat.noticeRanking

            val desc1 = wrapper.findViewById<TextView>(R.id.queue_title)
            desc1.text = getString(R.string.gaming_metrics_queue_now_ranking)

            val desc2 = wrapper.findViewById<TextView>(R.id.queue_desc)
            desc2.visibility = View.VISIBLE
            // Rankings above 999 are shown as the bare number, for example "1200". A ranking of
            // 999 or less goes through the formatted string.
            desc2.text = if (queueStat.ranking > 999) "${queueStat.ranking}"
            else getString(R.string.gaming_metrics_queue_ranking, queueStat.ranking)
            desc2.setTextColor(if (isNoticing) getColor(R.color.queue_highlight) else Color.WHITE)

            wrapper.findViewById<View>(R.id.queue_status_bg).isSelected = isNoticing
            // Unlike the ticket case, this click leaves the ball and the observers in place.
            wrapper.setDebouncedClickListener {
                Router.getInstance()
                    .build(URL_PATH_PUSH_ACTIVITY)
                    .withInt("Action_Code", ActionCode.SHOW_QUEUE_RESULT.ordinal)
                    .navigation(wrapper.context)
            }
        } else {
            stop()
        }
    }

    fun dismissFloatWindow() {
        floatWindow?.dismiss()
        floatWindow = null
    }

    /**
     * A missing or non-zero "enable_queue_float_ball" value counts as enabled. The app's
     * versionName must then compare at or above the configured minimum version.
     */
    fun isQueueFloatEnabled(): Boolean {
        val enable = CustomizeSettings.getIntOrNull("line", "enable_queue_float_ball")
        if (enable != null && enable == 0) {
            return false
        }
        val minSupportedVersion = CustomizeSettings.getString(
            "line",
            "enable_queue_float_ball_min_version"
        )
        return VersionUtils.compareVersion(CGApp.appInfo.versionName, minSupportedVersion) >= 0
    }

    fun stop() {
        dismissFloatWindow()
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .pushMessages.removeObserver(queueObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .stateLive.removeObserver(ticketObserver)
    }

    /**
     * observeForever ties the observers to no lifecycle, so they stay registered until stop
     * removes them.
     */
    fun startObserving() {
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .pushMessages.observeForever(queueObserver)
        ServiceLocator.getService("gaming", LivePluginComponent::class.java)
            .stateLive.observeForever(ticketObserver)
    }
}
