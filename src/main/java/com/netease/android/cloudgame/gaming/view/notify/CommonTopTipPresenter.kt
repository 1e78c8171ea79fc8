/*
 * Shows a one-button tip banner at the top centre of the container whenever a
 * "show_common_top_tip" event arrives on the global bus, and hides it after the event's duration.
 * onAttach inflates the view once and registers for events. onDetach unregisters, cancels the
 * pending hide and removes the banner. Each event cancels any pending hide, refills the text and
 * button, re-adds the view and starts a new hide timer.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.gameevent.RunningTipsEvent
import logging.Logger
import app.resources.LayoutRes
import app.resources.ResourceIdsPrimary
import app.resources.ViewIds
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class CommonTopTipPresenter(lifecycleOwner: LifecycleOwner, private val container: FrameLayout) : AbstractViewPresenter(lifecycleOwner, container) {

    private val tag = "CommonTopTipPresenter"
    var tipView: View? = null
        private set

    /**
     * Cancelled before every new show and on detach, so an older timer cannot remove a newer tip
     * early.
     */
    private val hideTipRunnable = Runnable { tipView?.removeFromParent() }

    override fun onAttach() {
        super.onAttach()
        // Inflated only once and reused across attach cycles; it is not attached here because it
        // is added later with its own layout params.
        if (tipView == null) {
            tipView = LayoutInflater.from(context).inflate(LayoutRes.commonTopTip, container, false)
        }
        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        container.removeCallbacks(hideTipRunnable)
        tipView?.removeFromParent()
    }

    @Subscribe("show_common_top_tip")
    fun on(event: RunningTipsEvent) {
        Logger.info(tag, "show common tip event, $event")
        // Until the first onAttach there is no view, so the event is dropped.
        val view = tipView ?: return

        container.removeCallbacks(hideTipRunnable)

        view.findViewById<TextView>(ViewIds.tipText)!!.text = event.text

        val button = tipView!!.findViewById<Button>(ViewIds.actionButton)!!
        // Uses a default string resource when the event carries no button text.
        button.text = event.buttonText ?: getResString(ResourceIdsPrimary.defaultButtonText)
        button.setDebouncedClickListener {
            // When the event has no listener, a click only removes the tip.
            event.listener?.onClick(button) ?: tipView?.removeFromParent()
        }

        // Detached first so that re-showing a visible tip does not add a view that still has a
        // parent, which addView rejects.
        view.removeFromParent()
        // -2 is WRAP_CONTENT; the banner sits 8dp below the top edge.
        container.addView(tipView, FrameLayout.LayoutParams(-2, -2).apply {
            topMargin = 8.dpToPx()
            gravity = Gravity.CENTER_HORIZONTAL
        })

        // postDelayed takes milliseconds, so event.duration is used as a millisecond count.
        container.postDelayed(hideTipRunnable, event.duration)
    }

}
