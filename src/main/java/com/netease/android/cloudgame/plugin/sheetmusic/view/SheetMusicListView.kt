/*
 * Extends RecyclerView with lookups that map an x coordinate to a child, taking each child's
 * translationX into account, and with a switch that turns touch handling off. findCenterChild does
 * a binary search over the attached children and assumes they are ordered left to right by index.
 * findChildAtX and findNearestChildAtX scan the children one by one. A dispatch listener sees
 * every touch event first and can consume it whatever the switch is set to.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min
import logging.Logger

open class SheetMusicListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    private var touchEnabled = true
    private var dispatchTouchListener: OnTouchListener? = null

    /**
     * Returns 1 when x lies left of the child, -1 when it lies right of it, and 0 when it is
     * inside, edges included.
     */
    private fun childSideOf(child: View, x: Float): Int {
        val translation = child.translationX
        return when {
            x < child.left + translation -> 1
            x > child.right + translation -> -1
            else -> 0
        }
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun getCenterChildPosition(): Int {
        val child = findCenterChild() ?: return NO_POSITION
        return getChildAdapterPosition(child)
    }

    /**
     * Returns null when there are no children or when the center falls in a gap between children,
     * such as a decoration offset.
     */
    fun findCenterChild(): View? {
        if (childCount == 0) return null
        val centerX = width / 2f
        var low = 0
        var high = childCount - 1

        while (low <= high) {
            val mid = (low + high) ushr 1
            val midChild = getChildAt(mid)
            when (childSideOf(midChild, centerX)) {
                0 -> return midChild
                // x is left of the middle child, so the search continues among lower indices.
                1 -> high = mid - 1
                -1 -> low = mid + 1
            }
        }
        return null
    }

    fun findChildAtX(x: Float): View? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val translationX = child.translationX
            if (x >= child.left + translationX && x <= child.right + translationX) {
                return child
            }
        }
        return null
    }

    /**
     * Returns the first child that contains x. Otherwise it returns the child whose nearer edge is
     * closest: for x = 300 with children spanning 0–250 and 320–500, the second wins at 20px
     * against 50px. Ties keep the earlier child, and null comes back only when there are no
     * children.
     */
    fun findNearestChildAtX(x: Float): View? {
        var nearestChild: View? = null
        var minDistance = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val translationX = child.translationX

            val leftBound = child.left + translationX
            val rightBound = child.right + translationX
            val deltaLeft = x - leftBound
            val deltaRight = x - rightBound

            if (deltaLeft >= 0 && deltaRight <= 0) {
                return child
            }
            val distance = min(abs(deltaLeft), abs(deltaRight))
            if (distance < minDistance) {
                minDistance = distance
                nearestChild = child
            }
        }
        return nearestChild
    }

    fun getChildPositionAtX(x: Float): Int {
        val child = findChildAtX(x) ?: return NO_POSITION
        return getChildAdapterPosition(child)
    }

    fun getNearestChildPositionAtX(x: Float): Int {
        val child = findNearestChildAtX(x) ?: return NO_POSITION
        return getChildAdapterPosition(child)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (dispatchTouchListener?.onTouch(this, ev) == true) {
            return true
        }
        // With touch disabled the event is reported as unhandled, so the list neither scrolls nor
        // passes it to its children.
        if (!touchEnabled) {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    fun getOnDispatchTouchEventListener(): OnTouchListener? {
        return dispatchTouchListener
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return try {
            // Interception is skipped when touch is disabled. An IllegalArgumentException from
            // RecyclerView is logged and treated as not intercepted.
            touchEnabled && super.onInterceptTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            Logger.error("SheetMusicListView", e)
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return try {
            // Uses the same guard as onInterceptTouchEvent: disabled touch or an
            // IllegalArgumentException both report the event as unhandled.
            touchEnabled && super.onTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            Logger.error("SheetMusicListView", e)
            false
        }
    }

    fun setOnDispatchTouchEventListener(l: OnTouchListener?) {
        this.dispatchTouchListener = l
    }
}
