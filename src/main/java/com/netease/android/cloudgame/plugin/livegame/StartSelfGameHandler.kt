/*
 * Switches between a start-game button (imageView) and a touch panel (touchLayout), and returns to
 * the button after ten seconds without touch. Clicking the button shows the panel and arms the
 * timer. A touch down on the panel cancels the timer, and a release or cancel arms it again, so
 * the panel stays up while the user interacts with it. setEnabled gates everything: the timer acts
 * only while enabled, and disabling hides both views. Each change after the first is animated with
 * a shared transition and reported to the listener.
 */
package com.netease.android.cloudgame.plugin.livegame

import android.annotation.SuppressLint
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.TouchLinearLayout
import com.netease.android.cloudgame.utils.setDebouncedClickListener

// 开始游戏按钮自动隐藏、显示动效
@SuppressLint("ClickableViewAccessibility")
internal class StartSelfGameHandler(
    private val imageView: ImageView,
    private val touchLayout: TouchLinearLayout,
    parentView: View,
) {

    private var adjustTranslationY = false
    private var onTouchDispatch = false
    /**
     * Receives toCollapse true on every button/panel switch and false when the handler is
     * disabled. The second argument mirrors onTouchDispatch, which is true while the button is
     * shown and the panel is hidden.
     */
    private var stateListener: ((toCollapse: Boolean, touchDispatch: Boolean) -> Unit)? = null
    private val delayMillis = 10_000L

    /**
     * Fires after delayMillis. If the handler was disabled in the meantime, it does nothing.
     */
    private val hideTask = Runnable {
        if (adjustTranslationY) {
            applySelfGameShown(true)
        }
    }

    private var firstRun = true
    /**
     * One lazily built transition is reused for every change. RecyclerView children are excluded
     * so that their contents are not animated.
     */
    private val autoHideTick by lazy {
        AutoTransition().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            excludeChildren(RecyclerView::class.java, true)
        }
    }

    init {
        // Whenever the parent's bottom edge moves, the button's translationY is set to the new
        // bottom value in pixels. For example, a bottom of 1920 gives a translationY of 1920f.
        parentView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom != oldBottom) {
                imageView.translationY = bottom.toFloat()
            }
        }
        imageView.setDebouncedClickListener {
            applySelfGameShown(false)
        }
        touchLayout.isClickable = true
        // Returning false leaves the touch to normal dispatch. The listener only watches gestures
        // in order to manage the timer.
        touchLayout.onDispatchTouchEventListener = View.OnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> scheduleAutoHide()
                MotionEvent.ACTION_DOWN -> cancelAutoHide()
            }
            false
        }
        imageView.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {

            }
            // Removing the pending task on detach stops it from firing on a view that is no longer
            // attached.
            override fun onViewDetachedFromWindow(v: View) {
                cancelAutoHide()
            }
        })
    }

    private fun scheduleAutoHide() {
        // Cancelling first keeps at most one pending task, so each release restarts the full ten
        // seconds.
        cancelAutoHide()
        imageView.postDelayed(hideTask, delayMillis)
    }

    private fun cancelAutoHide() {
        imageView.removeCallbacks(hideTask)
    }

    private fun applySelfGameShown(toShow: Boolean) {
        onTouchDispatch = toShow
        // The first state change is applied without animation.
        if (firstRun) {
            firstRun = false
        } else {
            (imageView.parent as? ViewGroup)?.let {
                TransitionManager.beginDelayedTransition(it, autoHideTick)
            }
        }
        if (onTouchDispatch) {
            cancelAutoHide()
            imageView.visibility = View.VISIBLE
            touchLayout.visibility = View.GONE
        } else {
            scheduleAutoHide()
            imageView.visibility = View.GONE
            touchLayout.visibility = View.VISIBLE
        }
        stateListener?.invoke(true, onTouchDispatch)
    }

    fun setStateListener(listener: (toCollapse: Boolean, touchDispatch: Boolean) -> Unit) {
        stateListener = listener
    }

    /**
     * Repeated calls with the same value are ignored. Enabling restores the last state, which is
     * the panel on the first call because onTouchDispatch starts as false.
     */
    fun setEnabled(enabled: Boolean) {
        if (adjustTranslationY == enabled) {
            return
        }
        adjustTranslationY = enabled
        if (adjustTranslationY) {
            applySelfGameShown(onTouchDispatch)
        } else {
            cancelAutoHide()
            onTouchDispatch = false
            imageView.visibility = View.GONE
            touchLayout.visibility = View.GONE
            stateListener?.invoke(false, onTouchDispatch)
        }
    }
}
