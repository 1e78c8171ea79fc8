/*
 * Draws a guide that grows and fades in with a show animator and reports, once per binding, the
 * scale it had reached when ended. bind resets the state, picks blue or normal images from the
 * beat style and hooks the animator. notifyAnimationEnd forwards the current scaleX to the
 * AdapterObserver only on its first call. Detaching clears the callback, so later notifies do
 * nothing until the next bind.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import beat.AdapterObserver

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.utils.dpToPx

import sheetmusic.CountDownImageRes

class NSHGuideAnimateView(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val innerView: View
    private var callback: AdapterObserver? = null
    private var notified = false
    private fun applyAnimationFrame(animator: ValueAnimator) {
        // Fraction 0 gives scale 0.2 and inner alpha 0, fraction 0.5 gives 0.6 and 0.3, and
        // fraction 1 gives 1.0 and 0.6.
        val value = animator.animatedFraction * 0.8f + 0.2f
        scaleX = value
        scaleY = value
        innerView.alpha = animator.animatedFraction * 0.6f
    }

    fun bind(callback: AdapterObserver, style: BeatStyle, show: ValueAnimator) {
        notified = false
        this.callback = callback
        setBackgroundResource(if (style == BeatStyle.BLUE) CountDownImageRes.guideBlue else CountDownImageRes.guideNormal)
        innerView.setBackgroundResource(if (style == BeatStyle.BLUE) CountDownImageRes.guideInnerBlue else CountDownImageRes.guideInnerNormal)
        show.addUpdateListener { applyAnimationFrame(it) }
    }

    fun notifyAnimationEnd() {
        val value = callback ?: return
        if (notified) return
        notified = true
        value.onAnimationEnd(scaleX)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        notified = false
        callback = null
    }

    init {
        innerView = View(context)
        addView(innerView, LayoutParams(-1, -1).apply {
            gravity = Gravity.CENTER
            // A 1 dp inset on each side lets the outer background show as a border around the
            // inner view.
            val gap = 1.dpToPx(context)
            setMargins(gap, gap, gap, gap)
        })
    }
}
