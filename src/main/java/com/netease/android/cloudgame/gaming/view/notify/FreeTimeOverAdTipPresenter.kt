/*
 * Shows a top banner when a "free_time_almost_over" event arrives, but only for unbound accounts
 * and only when the "game_running_ads" reward quota still has times left. Tapping the banner hides
 * it and opens a dialog with a checkbox. Confirming either finishes the activity at once or quits
 * the game first, and then schedules the reward video ad. The banner view is inflated lazily and
 * reused. popupDialog is tracked so that new events are ignored while it is showing. Shows, clicks
 * and the dialog choice are reported.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import ad.AdReporter
import app.contract.UserInfoService
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.resources.DrawableIds
import app.resources.LayoutRes
import app.resources.ViewIds
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.api.push.data.ResponseFreeTimeOverAdTip
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.core.GameQuitUtil
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class FreeTimeOverAdTipPresenter(lifecycleOwner: LifecycleOwner, val container: FrameLayout) :
    AbstractViewPresenter(lifecycleOwner, container) {

    private val tag = "FreeTimeOverAdTipPresenter"
    private var tipView: View? = null

    /**
     * Posted for tipDurationSecond seconds after each show; an earlier post is cancelled first.
     */
    private val hideTipRunnable = Runnable { tipView.removeFromParent() }

    /**
     * Checked at the top of each event so that no banner appears while this dialog is visible.
     */
    private var popupDialog: BaseDialog2? = null

    override fun onAttach() {
        super.onAttach()
        EventBuses.globalBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        tipView?.let { container.removeView(it) }
    }

    @Subscribe("free_time_almost_over")
    fun on(tip: ResponseFreeTimeOverAdTip) {
        Logger.info(tag, "free time over ad tip, $tip")

        // Bound accounts never see this tip.
        if (ServiceLocator.getService(UserInfoService::class.java).isAccountBound()) {
            return
        }
        if (popupDialog?.isShowing == true) {
            return
        }
        val presenter = this
        // The quota lookup is asynchronous, so every later step runs in this callback and only
        // when times remain.
        ServiceLocator.getService("ad", AdReporter::class.java).getAdsRewardTimes("game_running_ads", SimpleHttp.ResponseCallback<AdsInfo> { times ->
            if (!times.hasRemainTimes()) {
                return@ResponseCallback
            }

            ReportServiceHolder.getReportService().report("game_running_tips_show")
            // 显示
            if (tipView == null) {
                tipView = LayoutInflater.from(context).inflate(LayoutRes.commonTopTip, container, false)
            }
            tipView!!.findViewById<TextView>(ViewIds.tipText).text = tip.tip
            val button = tipView!!.findViewById<Button>(ViewIds.actionButton)
            button.text = tip.buttonText
            // The listener is replaced on each event, so a click uses the latest tip's popupTip
            // and adId.
            button.setDebouncedClickListener {
                ReportServiceHolder.getReportService().report("game_running_tips_click")
                // If the container has no hosting Activity, the click goes no further than its
                // report.
                val activity: Activity = container.getActivity() ?: return@setDebouncedClickListener
                popupDialog = DialogHelper.createDialog(activity, BaseDialog2.DialogListener().apply {
                    setLayout(LayoutRes.adTipDialog)
                    setBackground(DrawableIds.drawableLowerVOne.getDrawableById())
                })
                popupDialog!!.findViewById<TextView>(ViewIds.tipText).text = tip.popupTip
                val receiveBoostsCheckBox = popupDialog!!.findViewById<CheckBox>(ViewIds.checkBox)
                popupDialog!!.findViewById<View>(ViewIds.confirmButton).setDebouncedClickListener {
                    // Read before dismissing. The report's "game" flag is the inverse: an
                    // unchecked box sends game=true.
                    val toRunningAd = receiveBoostsCheckBox.isChecked
                    popupDialog?.dismiss()
                    ReportServiceHolder.getReportService().reportEvent(
                        "game_running_ads_click",
                        hashMapOf("game" to !toRunningAd)
                    )
                    // Unchecked: the activity finishes right away and the ad is scheduled
                    // immediately.
                    if (!toRunningAd) {
                        activity.finish()
                        presenter.scheduleRunningAd(tip.adId)
                    } else {
                        val runningContext = RunningContexts.getRunningContext(activity)
                        // Checked: the ad is scheduled only once the quit flow calls back.
                        GameQuitUtil.quitWithCallback(runningContext, activity) {
                            presenter.scheduleRunningAd(tip.adId)
                        }
                    }
                }
                popupDialog!!.findViewById<View>(ViewIds.cancelButton).setDebouncedClickListener {
                    popupDialog?.dismiss()
                }
                // The banner is removed before the dialog shows, so the two never appear together.
                tipView.removeFromParent()
                popupDialog!!.show()
            }
            // A repeat event while the banner is visible only updates its text and restarts the
            // timer, without adding the view again.
            if (container.indexOfChild(tipView) == -1) {
                container.addView(tipView, FrameLayout.LayoutParams(-2, -2).apply {
                    topMargin = 8.dpToPx()
                    gravity = Gravity.CENTER_HORIZONTAL
                })
            }
            container.removeCallbacks(hideTipRunnable)
            // Converts seconds to milliseconds; for example, 5 becomes 5000 ms.
            container.postDelayed(hideTipRunnable, tip.tipDurationSecond * 1000L)
        }, null)
    }

    private fun scheduleRunningAd(adId: String?) {
        // A null or empty ad id schedules no ad.
        if (adId.isNullOrEmpty()) {
            return
        }
        // Runs on the app handler 500 ms later and looks up the top activity only then, because
        // the game activity may have finished by that time. If no activity is on top, the ad is
        // skipped.
        CGApp.getHandler().postDelayed({
            val activity = ActivityTracker.getTopActivity() ?: return@postDelayed
            ServiceLocator.getService(
                "ad", AdReporter::class.java
            ).checkAndShowRewardVideoAd(activity, "game_running_ads", null)
        }, 500L)
    }

}
