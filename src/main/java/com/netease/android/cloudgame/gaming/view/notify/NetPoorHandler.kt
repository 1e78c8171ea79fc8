/*
 * Shows a small tip in the top-end corner of the game layout when the network is reported poor,
 * and steps the stream quality down one level when auto quality is on. onNetPoor is the entry
 * point. It drops calls that come within ten seconds of the last accepted one. If auto quality is
 * off it shows a toast; otherwise it either flashes the red alert or hands off to reduceQuality.
 * reduceQuality shows the reducing tip and registers a socket listener keyed by the target
 * quality. It then blocks further reductions until a reply is handled on the tip view's queue.
 */
package com.netease.android.cloudgame.gaming.view.notify

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.activityresult.ApplicationHolder
import app.resources.DrawableIds
import app.resources.ResourceIdsPrimary
import app.toast.ToastUtils
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.view.menu.MenuHandler
import com.netease.android.cloudgame.gaming.ws.data.ResultData
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getResString

internal class NetPoorHandler(layout: FrameLayout) {

    /**
     * Holds an optional action that runs only when the reduction is confirmed by a ResultData
     * reply.
     */
    class Callback(val onComplete: Runnable?)

    /**
     * Set when a reduction starts and cleared by any reply to it. While it is set, reduceQuality
     * returns at once.
     */
    private var reducing = false
    /**
     * Time in ms of the last onNetPoor call that passed the rate limit.
     */
    private var lastCheckTime = 0L
    private val tipView: TextView = TextView(layout.context)

    private val gamingCore: GameSession = RunningContexts.getRunningContext(layout.context)

    /**
     * Fades in to 0.8 alpha over 600 ms, holds for 3000 ms through a ValueAnimator that moves no
     * view, then fades out over 600 ms (4.2 s in all). onAnimationEnd also fires on cancel(), so
     * cancel-then-start hides the tip and then shows it again.
     */
    private val showAnimator: AnimatorSet by lazy {
        AnimatorSet().apply {
            playSequentially(
                ObjectAnimator.ofFloat(tipView, View.ALPHA, 0f, 0.8f).setDuration(600),
                ValueAnimator.ofFloat(0f, 1f).setDuration(3000),
                ObjectAnimator.ofFloat(tipView, View.ALPHA, 0.8f, 0f).setDuration(600),
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    tipView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    tipView.visibility = View.GONE
                }
            })
        }
    }

    init {
        tipView.setTextColor(Color.WHITE)
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        // Derives 12 dp horizontal and 2 dp vertical padding from one 2 dp value.
        ScreenUtils.dpToPx(2).let { dp2 ->
            tipView.setPadding(dp2 * 6, dp2, dp2 * 6, dp2)
        }
        tipView.setBackgroundResource(DrawableIds.netPoorTipBackground)
        tipView.alpha = 0.8f
        tipView.isFocusable = false
        tipView.isClickable = false
        tipView.visibility = View.GONE
        // The tip wraps its text and is pinned to the top-end corner of the given layout.
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END
        )
        layout.addView(tipView, lp)
    }

    /**
     * The span is inclusive-exclusive, so text appended after it (" " and the reducing tip) stays
     * in the default white.
     */
    private fun createAlertText(): SpannableStringBuilder {
        return SpannableStringBuilder().append(
            getResString(ResourceIdsPrimary.netPoorAlert),
            ForegroundColorSpan(Color.parseColor("#FFE35043")),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Steps one level down: bluray→high, high→middle, middle→low. For low, null, empty or any
     * other value it returns null, meaning there is nothing lower to try.
     */
    private fun nextLowerQuality(curQuality: String?): String? {
        if (curQuality.isNullOrEmpty()) {
            return null
        }
        // {"bluray", "high", "middle", "low"}
        return when (curQuality) {
            "bluray" -> {
                "high"
            }

            "high" -> {
                "middle"
            }

            "middle" -> {
                "low"
            }

            else -> null
        }
    }

    private fun reduceQuality(from: String?, to: String, request: RuntimeRequest, callback: Callback) {
        if (reducing) {
            return
        }
        // 降级画质
        tipView.text = createAlertText()
            .append(" ")
            .append(getResString(ResourceIdsPrimary.reducingQualityTip))
        showAnimator.cancel()
        showAnimator.start()
        reducing = true
        // Only a ResultData reply commits request.quality, runs the callback and posts the
        // QualityEvent. Any other reply just clears reducing.
        gamingCore.addSocketListener(to) { data ->
            tipView.post {
                reducing = false
                when (data) {
                    is ResultData -> {
                        request.quality = to
                        callback.onComplete?.run()
                        EventBuses.globalBus.post(MenuHandler.QualityEvent(to))
                    }

                    else -> {
                    }
                }
            }
        }
        // The report is sent as soon as the request is made, before any reply arrives.
        ApplicationHolder.getReportService().report(
            "auto_reduce_quality", mapOf(
                "from" to from,
                "to" to to
            )
        )
    }

    fun onNetPoor(callback: Callback) {
        // Without a request it returns before touching lastCheckTime, so the rate limit is not
        // consumed.
        val request = gamingCore.request ?: return
        val time = System.currentTimeMillis()
        // Only accepted calls move lastCheckTime. Example: calls at 0 s, 8 s and 12 s; the 8 s
        // call is dropped (8 ≤ 10) and the 12 s call passes (12 > 10). The toast below is rate
        // limited the same way.
        if (time - lastCheckTime <= 10 * TimeUtils.secondInMillis()) {
            // 限频提示
            return
        }
        lastCheckTime = time
        if (!GamingSettingsManager.isQualityAuto()) {
            // 自动降级已关闭提示
            ToastUtils.showToastRes(ResourceIdsPrimary.autoQualityOffTip)
            return
        }
        // At the lowest or an unknown quality, only the alert is flashed and no reduction happens.
        val lowerQuality = nextLowerQuality(request.quality)
        if (lowerQuality.isNullOrEmpty()) {
            // 网络质量差提示
            tipView.text = createAlertText()
            showAnimator.cancel()
            showAnimator.start()
        } else {
            reduceQuality(request.quality, lowerQuality, request, callback)
        }
    }
}
