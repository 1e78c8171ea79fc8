/*
 * A beat guide ring whose scale and inner-dot alpha follow a shared ValueAnimator. It tells an
 * AdapterObserver once when its animation ends. bind resets the one-shot flag, picks the style's
 * backgrounds and hooks the animator; notifyAnimationEnd reports the scale at that moment;
 * detaching clears the observer.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.netease.android.cloudgame.api.sheetmusic.model.BeatStyle
import com.netease.android.cloudgame.utils.dpToPx
import beat.AdapterObserver
import sheetmusic.CountDownImageRes

class GuideAnimateView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val dot = View(context)
    private var callback: AdapterObserver? = null
    private var hasTriggered: Boolean = false

    init {
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
            // The dot is inset 2 dp on every side, so the background ring shows around it.
            with(2.dpToPx(context)) {
                setMargins(this, this, this, this)
            }
        }
        addView(dot, params)
    }

    fun bind(
        callback: AdapterObserver,
        style: BeatStyle,
        animator: ValueAnimator
    ) {
        // Rebinding re-arms the one-shot end notice for the new observer.
        this.hasTriggered = false
        this.callback = callback
        setBackgroundResource(
            when (style) {
                BeatStyle.BLUE -> CountDownImageRes.guide_blue_bg
                else -> CountDownImageRes.guide_default_bg
            }
        )
        dot.setBackgroundResource(
            when (style) {
                BeatStyle.BLUE -> CountDownImageRes.guide_blue_dot
                else -> CountDownImageRes.guide_default_dot
            }
        )
        // Scale runs from 0.2 at fraction 0 to 1.0 at fraction 1 (fraction 0.5 gives 0.6), and dot
        // alpha runs from 0 up to 0.6.
        animator.addUpdateListener { va ->
            val scale = ((0.2f + 0.8f * va.animatedFraction))
            scaleX = scale
            scaleY = scale
            dot.alpha = 0.6f * va.animatedFraction
        }
    }

    fun notifyAnimationEnd() {
        // Fires onAnimationEnd at most once per bind, passing the current scaleX. It does nothing
        // before bind or after detach.
        if (callback == null || hasTriggered) return
        hasTriggered = true
        callback!!.onAnimationEnd(scaleX)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // With callback cleared, notifyAnimationEnd does nothing until the next bind.
        hasTriggered = false
        callback = null
    }
}
