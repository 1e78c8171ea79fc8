/*
 * Acts as a nested scroll parent that scrolls itself by the vertical distance its own parent did
 * not take, before the child scrolls, passes on any remainder and reports the total. It keeps the
 * last fling velocity, from its own fling or from a nested fling it takes over, so continueFling
 * can replay it later. Each scroll that is clamped at a bound is passed to overScrollListener.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.isDescendantOf
import logging.Logger

class CustomNestedScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : NestedScrollView(context, attrs, defStyleAttrs) {

    private val tag = "CustomNestedScrollView"

    /**
     * Last fling velocity still waiting to be replayed; 0 means none.
     */
    private var flingVelocity: Int = 0

    interface OverScrollListener {
        fun onOverScrollChanged(overScrollX: Boolean, overScrollY: Boolean)
    }

    var overScrollListener: OverScrollListener? = null

    // Flings again with the last recorded velocity, if any
    fun continueFling() {
        if (flingVelocity != 0) {
            Logger.info(tag, "continue fling $flingVelocity")
            // Calls super so the override below does not store the same velocity again.
            super.fling(flingVelocity)
            flingVelocity = 0
        }
    }

    /**
     * The second parameter holds the scroll type; both the touch and non-touch nested scrolls are
     * stopped whatever type arrives.
     */
    override fun onStopNestedScroll(target: View, nestedScrollAxes: Int) {
        if (CGApp.appInfo.isDebug) {
            Logger.info(tag, "onStopNestedScroll type $nestedScrollAxes")
        }
        super.onStopNestedScroll(target, ViewCompat.TYPE_TOUCH)
        super.onStopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
        if (nestedScrollAxes == ViewCompat.TYPE_NON_TOUCH) {
            flingVelocity = 0
        }
    }

    override fun onNestedPreScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        consumed: IntArray,
        type: Int,
    ) {
        // A target that is attached but not inside this view has both its touch and non-touch
        // nested scrolls stopped, and nothing is consumed.
        if (target.parent != null && !target.isDescendantOf(this)) {
            Logger.warn(tag, "Oh shit, target $target is not my child view!")
            target.stopNestedScroll()
            (target as? androidx.core.view.NestedScrollingChild2)?.apply {
                this.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
            }
            return
        }
        val parentConsumed = intArrayOf(0, 0)
        // Offers the scroll to this view's own parent first; parentConsumed holds its share.
        super.onNestedPreScroll(target, dxConsumed, dyConsumed, parentConsumed, type)
        val unConsumedY = dyConsumed - parentConsumed[1]
        if (CGApp.appInfo.isDebug) {
            Logger.verbose(
                tag,
                "dy $dyConsumed, parentConsumed ${parentConsumed[1]}, scrollY $scrollY, unConsumed $unConsumedY"
            )
        }
        // Scroll this view before the child when the child is at its top, or when moving the content up
        if (unConsumedY < 0) {
            val scrollable = !target.canScrollVertically(-1) && canScrollVertically(-1)
            if (scrollable) {
                val scrollY = this.scrollY
                scrollBy(0, unConsumedY)
                // Records the distance actually scrolled, e.g. unConsumedY 30 with only 12px left
                // to scroll gives 12.
                consumed[1] = this.scrollY - scrollY
                if (CGApp.appInfo.isDebug) {
                    Logger.info(tag, "scroll down, consumed ${consumed[1]}")
                }
                // Passes the part this view could not take, here 30 minus 12 = 18, on to its
                // ancestors.
                dispatchNestedScroll(
                    0, consumed[1], 0, unConsumedY - consumed[1], null, type
                )
            }
        }
        if (unConsumedY > 0) {
            // When scrolling down, this view takes the distance first whenever it can still
            // scroll, whatever the child's position.
            val scrollable = canScrollVertically(1)
            if (scrollable) {
                val scrollY = this.scrollY
                scrollBy(0, unConsumedY)
                consumed[1] = this.scrollY - scrollY
                if (CGApp.appInfo.isDebug) {
                    Logger.info(tag, "scroll up, consumed ${consumed[1]}")
                }
                dispatchNestedScroll(
                    0, consumed[1], 0, unConsumedY - consumed[1], null, type
                )
            }
        }
        // Adds the parent's share so the total is reported, e.g. dy 40, parent 10, this view 30
        // gives 40.
        consumed[1] += parentConsumed[1]
    }

    override fun onNestedFling(
        target: View, velocityX: Float, velocityY: Float, consumed: Boolean,
    ): Boolean {
        Logger.info(tag, "onNestedFling consumed $consumed, velocity $velocityY")
        // The child's leftover velocity is stored and true is returned, so this view does not
        // fling now; continueFling can replay it later.
        flingVelocity = velocityY.toInt()
        return true
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Logger.info(tag, "onNestedPreFling velocity $velocityY, target $target")
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean,
    ) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        if (CGApp.appInfo.isDebug) {
            Logger.verbose(tag, "onOverScrolled $clampedY")
        }
        overScrollListener?.apply {
            onOverScrollChanged(clampedX, clampedY)
        }
    }

    /**
     * Every fling started here is recorded, so continueFling can repeat it.
     */
    override fun fling(velocityY: Int) {
        super.fling(velocityY)
        flingVelocity = velocityY
    }
}
