/*
 * Lets the user drag any child of this frame within its padded area using ViewDragHelper. Touches
 * reach the helper through onInterceptTouchEvent and onTouchEvent, and the callback clamps each
 * move to the padded bounds and reports capture, each new position and release to dragCallback.
 * The child stays where it is released, since no settling is started here.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper
import logging.Logger

open class DragFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val tag: String = "DragFrameLayout"

    interface DragCallback {
        fun onPositionChanged(position: Point)
        fun onCaptured()
        fun onReleased()
    }

    var dragCallback: DragCallback? = null

    /**
     * Subclasses may replace this callback, but only before dragHelper is first used, because the
     * lazy helper keeps whichever callback it was created with.
     */
    protected var dragHelperCallback = object : ViewDragHelper.Callback() {
        // Any child can be captured, by any pointer.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = true
        override fun getViewHorizontalDragRange(child: View): Int {
            Logger.verbose(tag, "getViewHorizontalDragRange, width $width")
            // Room the child can move across, e.g. width 400, no padding and a 100px child give
            // 300.
            return width - paddingLeft - paddingRight - child.width
        }

        override fun getViewVerticalDragRange(child: View): Int {
            Logger.verbose(tag, "getViewVerticalDragRange, height $height")
            return height - paddingTop - paddingBottom - child.height
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            Logger.verbose(tag, "clampViewPositionHorizontal, width $width")
            val l = paddingLeft
            // Right-most left edge for the child; with width 400, no padding and a 100px child, a
            // left of 350 is clamped to 300.
            val r = width - paddingRight - child.width
            return when {
                left < l -> l
                left > r -> r
                else -> left
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            Logger.verbose(tag, "clampViewPositionVertical, height $height")
            val t = paddingTop
            // Lowest top edge for the child, found the same way as the horizontal limit.
            val b = height - paddingBottom - child.height
            return when {
                top < t -> t
                top > b -> b
                else -> top
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            Logger.verbose(tag, "onViewPositionChanged, $left, $top")
            // Reports the child's new top-left corner in this layout's coordinates on each move.
            dragCallback?.onPositionChanged(Point(left, top))
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            Logger.debug(tag, "onViewCaptured")
            dragCallback?.onCaptured()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            Logger.debug(tag, "onViewReleased")
            dragCallback?.onReleased()
        }
    }
    private val dragHelper by lazy {
        ViewDragHelper.create(this, dragHelperCallback)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The helper decides when the gesture becomes a drag and this layout takes the events from
        // its children.
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The helper processes the event, but returning false means this layout does not claim the
        // gesture from its own onTouchEvent.
        dragHelper.processTouchEvent(event)
        return false
    }
}
