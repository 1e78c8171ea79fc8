/*
 * Reports, on each horizontal scroll, which children of the scroll view's inner LinearLayout are
 * on screen, given as their indices in that layout. The single child must be a LinearLayout, or
 * the cast fails. The index list is rebuilt on each call and handed out as a copy.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.netease.android.cloudgame.application.CGApp
import logging.Logger

class CustomHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = android.R.attr.horizontalScrollViewStyle,
) : HorizontalScrollView(context, attrs, defStyleAttrs) {

    private val tag = "CustomHorizontalScrollView"

    interface OnScrollChildListener {
        fun onScrollChange(visibleChildren: List<Int>)
    }

    var onScrollChildListener: OnScrollChildListener? = null

    private val visibleChildren = ArrayList<Int>()

    /**
     * A child counts when getLocalVisibleRect reports some part of it visible and the left of that
     * rect, in the child's own coordinates, lies between 0 and its width.
     */
    fun getVisibleChildren(): List<Int> {
        visibleChildren.clear()
        if (childCount > 0) {
            val container = getChildAt(0) as LinearLayout
            val rect = Rect()
            for (i in 0 until container.childCount) {
                val v = container.getChildAt(i)
                val isVisible = v.getLocalVisibleRect(rect)
                if (CGApp.appInfo.isDebug) {
                    Logger.verbose(tag, "i $i, rect $rect")
                }
                if (isVisible && rect.left in 0..v.width) {
                    visibleChildren.add(i)
                }
            }
        }
        if (CGApp.appInfo.isDebug) {
            Logger.verbose(tag, "visible children $visibleChildren")
        }
        // Returns a copy, so later calls that clear the shared list do not change lists already
        // handed out.
        return visibleChildren.toList()
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Runs on every scroll step, so the listener gets a freshly computed list each time.
        onScrollChildListener?.onScrollChange(getVisibleChildren())
    }
}
