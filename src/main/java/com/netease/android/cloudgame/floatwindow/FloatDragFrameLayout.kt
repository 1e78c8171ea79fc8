/*
 * Hosts floating-window content whose touch events arrive in screen coordinates. It caches its
 * on-screen offset during layout and shifts each event by that offset before normal dispatch.
 * Events handed to queueTouchEvent before the first layout after attach are held, then replayed
 * once the offset is known. The first layout also applies or restores cutout padding through
 * CutoutManager. Each measure keeps the children's margins inside the padded area, and
 * getDropPoint gives the nearest corner for a child.
 */
package com.netease.android.cloudgame.floatwindow

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.DragFrameLayout
import com.netease.android.cloudgame.utils.getColor2
import cutout.CutoutManager
import logging.Logger

internal class FloatDragFrameLayout(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DragFrameLayout(context, attrs, defStyleAttr) {

    private val TAG = "FloatDragFrameLayout"

    /**
     * Queued events are held by reference until they are replayed or cleared on detach.
     */
    private val pendingTouchEvents = ArrayList<MotionEvent>()
    private val screenLocation = intArrayOf(0, 0)
    /**
     * This holds the padding captured at attach, which CutoutManager uses to apply and later
     * restore cutout padding.
     */
    private var paddingRect = Rect()

    private var laidOut = false
    var layoutInCutOut: Boolean = false

    var debugDrag = false

    private fun adjustChildMargins() {
        children.forEach {
            val lp = it.layoutParams as LayoutParams
            // Each child's margins are clamped so the child stays inside the padded box. For
            // example, with a width of 1000, no padding and a child 200 wide, leftMargin is kept
            // within 0..800.
            lp.leftMargin = lp.leftMargin.coerceAtLeast(0).coerceAtMost(measuredWidth - paddingLeft - paddingRight - it.measuredWidth)
            lp.topMargin = lp.topMargin.coerceAtLeast(0).coerceAtMost(measuredHeight - paddingTop - paddingBottom - it.measuredHeight)
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        adjustChildMargins()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // After the first layout, passes that do not change the bounds leave the cached screen
        // offset untouched.
        if (!changed && laidOut) {
            return
        }

        // The cached offset is refreshed on the first layout and whenever the bounds change.
        getLocationOnScreen(screenLocation)
        if (!laidOut) {
            Logger.d(TAG, "first layout done")
            if (CutoutManager.hasCutout(this)) {
                // Cutout padding is applied only when the view overlaps a cutout and
                // layoutInCutOut is false. Otherwise the saved padding is restored.
                if (!layoutInCutOut && CutoutManager.isInCutOut(this)) {
                    CutoutManager.applyCutOut(this, paddingRect)
                } else {
                    CutoutManager.restoreCutOut(this, paddingRect)
                }
            }

            // Replay the events that arrived before the first layout
            pendingTouchEvents.forEach {
                // Replay goes through dispatchTouchEvent, so each queued event gets the offset
                // that was just measured.
                dispatchTouchEvent(it)
            }
            pendingTouchEvents.clear()
            laidOut = true
        }
    }

    fun queueTouchEvent(event: MotionEvent) {
        if (!laidOut) {
            pendingTouchEvents.add(event)
        } else {
            dispatchTouchEvent(event)
        }
    }

    // Events come in screen coordinates; shift them into this view's coordinates
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // offsetLocation changes the event in place, so an event that passes through here twice is
        // shifted twice.
        event.offsetLocation(-screenLocation[0].toFloat(), -screenLocation[1].toFloat())
        return super.dispatchTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        Logger.d(TAG, "onAttachedToWindow")

        if (CGApp.appInfo.isDev && debugDrag) {
            setBackgroundColor(getColor2(FloatWindowResIds.debugDragColor))
        }
        // Resetting this on each attach makes incoming events queue again until a new first layout
        // has measured the offset.
        laidOut = false
        paddingRect = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
        CutoutManager.hasCutout(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        Logger.d(TAG, "onDetachedFromWindow")

        pendingTouchEvents.clear()
        CutoutManager.restoreCutOut(this, paddingRect)
    }

    fun getDropPoint(child: View): Point {
        var x = 0
        var y = 0
        if (indexOfChild(child) != -1) {
            // The left edge is chosen when the gap on the left is smaller than the gap on the
            // right, and ties go to the right. For example, with a width of 1000, no padding and a
            // child at left 300 and right 500, the left gap of 300 is less than the right gap of
            // 500, so x becomes 0. A child that is not in this layout gets (0, 0).
            x = if (child.left - paddingLeft < width - paddingRight - child.right) {
                paddingLeft
            } else {
                width - paddingRight - child.width
            }
            y = if (child.top - paddingTop < height - paddingBottom - child.bottom) {
                paddingTop
            } else {
                height - paddingBottom - child.height
            }
        }
        return Point(x, y)
    }
}
