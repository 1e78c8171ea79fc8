/*
 * Wraps float-window content and tells taps apart from drags: once the pointer moves past the
 * touch slop, children stop getting the gesture until it ends, while every event still goes to
 * touchDispatcher. Padding is saved on attach and handed to CutoutManager on the first layout and
 * again on detach.
 */
package com.netease.android.cloudgame.floatwindow

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import cutout.CutoutManager
import logging.Logger

class FloatDragWrapper(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    interface TouchDispatcher {
        fun dispatchTouchEvent(event: MotionEvent)
    }

    private var dragging = false
    private val tag = "FloatDragWrapper"
    private val touchDownPoint = PointF()
    var touchDispatcher: TouchDispatcher? = null
    private var laidOut = false
    var layoutInCutOut = false
    private var paddingRect = Rect()

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        Logger.verbose(tag, "dispatch touch event ${ev}, isDragging ${dragging}")

        // While dragging, the event is reported as consumed here and never reaches the children.
        val result = if (dragging) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }

        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownPoint.x = ev.x
                touchDownPoint.y = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    val dx = ev.x - touchDownPoint.x
                    val dy = ev.y - touchDownPoint.y
                    val slop = ViewConfiguration.getTouchSlop()
                    // Compares squared distances; with a slop of 8, moving 6 by 6 gives 72 > 64
                    // and starts a drag. The move that crosses the slop has already been passed to
                    // the children.
                    dragging = dx * dx + dy * dy > slop * slop
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Dragging ends only on up or cancel, so a drag stays a drag even if the pointer
                // comes back near the down point.
                dragging = false
            }
        }

        // Forwarded after the drag state is updated, for every action, whether or not a child
        // consumed it.
        touchDispatcher?.dispatchTouchEvent(ev)

        return result
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Logger.info(tag, "onAttachedToWindow")
        laidOut = false
        // Saves the padding in effect at attach time, so CutoutManager gets the same original
        // values on each later call.
        paddingRect = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
        CutoutManager.hasCutout(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Logger.info(tag, "onDetachedFromWindow")
        CutoutManager.restoreCutOut(this, paddingRect)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs once per attachment, because onAttachedToWindow resets laidOut.
        if (!laidOut) {
            Logger.info(tag, "first layout done")
            laidOut = true
            if (CutoutManager.hasCutout(this)) {
                // When layoutInCutOut is true, the saved padding is restored instead of the cutout
                // adjustment being applied.
                if (!layoutInCutOut && CutoutManager.isInCutOut(this)) {
                    CutoutManager.applyCutOut(this, paddingRect)
                } else {
                    CutoutManager.restoreCutOut(this, paddingRect)
                }
            }
        }
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // -2 is WRAP_CONTENT, so children added without params wrap their content.
        return LayoutParams(-2, -2)
    }
}
