/*
 * Manages an action bar whose root view holds three FrameLayout slots (left, center, right) looked
 * up by id, and swaps content into them. Each set*Content call finds its slot and returns quietly
 * if the slot is absent. Otherwise it runs a hook, empties the slot and adds the new view. Only
 * the center view is remembered, for subclasses to read. balanceMarginsOnLayout waits for one
 * layout pass, then widens the center slot's margin on the side facing the narrower side slot by
 * the width difference.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import resources.ViewIds
import logging.Logger

open class ActionBarLayout(private val rootView: View) {
    private var centerView: View? = null
    private val tag = "LeftCenterRightActionBar"

    protected fun getCenterView(): View? {
        return this.centerView
    }

    fun getRootView(): View {
        return this.rootView
    }

    protected fun setCenterView(view: View) {
        this.centerView = view
    }

    fun setCenterContent(centerContent: View, layoutParams: FrameLayout.LayoutParams?) {
        // With no center slot, nothing changes, not even the remembered center view.
        val findViewById = this.rootView.findViewById<FrameLayout>(ViewIds.actionBarCenter) ?: return
        setCenterView(centerContent)
        findViewById.removeAllViews()
        // -2 is WRAP_CONTENT, so content without explicit params wraps in both directions.
        findViewById.addView(centerContent, layoutParams ?: FrameLayout.LayoutParams(-2, -2))
    }

    protected fun onLeftContentSet(leftContent: View) {
    }

    fun setLeftContent(leftContent: View, layoutParams: FrameLayout.LayoutParams?) {
        val view = this.rootView
        val i = ViewIds.actionBarLeft
        val findViewById = view.findViewById<FrameLayout>(i) ?: return
        onLeftContentSet(leftContent)
        findViewById.removeAllViews()
        findViewById.addView(leftContent, layoutParams ?: FrameLayout.LayoutParams(-2, -2))
    }

    fun setLeftVisible(visible: Boolean) {
        val findViewById = this.rootView.findViewById<FrameLayout>(ViewIds.actionBarLeft) ?: return
        // GONE, unlike INVISIBLE, lets the slot take no space, so the balancing in
        // balanceMarginsOnLayout then sees a width of 0 for it.
        findViewById.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun onRightContentSet(rightContent: View) {
    }

    fun setRightContent(rightContent: View, layoutParams: FrameLayout.LayoutParams?) {
        val view = this.rootView
        val i = ViewIds.actionBarRight
        val findViewById = view.findViewById<FrameLayout>(i) ?: return
        onRightContentSet(rightContent)
        findViewById.removeAllViews()
        findViewById.addView(rightContent, layoutParams ?: FrameLayout.LayoutParams(-2, -2))
    }

    fun setRightVisible(visible: Boolean) {
        val findViewById = this.rootView.findViewById<FrameLayout>(ViewIds.actionBarRight) ?: return
        findViewById.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The margin is computed once, from widths measured after the next layout, so call this after
     * the side contents are set.
     */
    fun balanceMarginsOnLayout() {
        getRootView().viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the relayout caused by changing the margin
                // below does not run it again.
                getRootView().viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Unlike the setters, this throws if any of the three slots is missing.
                val nmLeft = getRootView().findViewById<FrameLayout>(ViewIds.actionBarLeft)!!
                val nmRight = getRootView().findViewById<FrameLayout>(ViewIds.actionBarRight)!!
                val centerFrame =
                    getRootView().findViewById<FrameLayout>(ViewIds.actionBarCenter)!!
                val leftWidth = nmLeft.width
                val rightWidth = nmRight.width
                Logger.info(tag, "$leftWidth, $rightWidth")

                // Example: left 120, right 40 gives a difference of 80; a right margin of 0 is
                // below 80, so it becomes 80. Equal widths change nothing.
                if (leftWidth > rightWidth) {
                    val params =
                        centerFrame.layoutParams as ConstraintLayout.LayoutParams
                    // The difference is added to the existing margin, so 16 becomes 96; a margin
                    // already at or above the difference is left alone, so repeated calls do not
                    // keep growing it.
                    if (params.rightMargin < leftWidth - rightWidth) {
                        (centerFrame.layoutParams as ConstraintLayout.LayoutParams).apply {
                            rightMargin += leftWidth - rightWidth
                        }.also {
                            // Assigning layoutParams back requests a new layout, which applies the
                            // margin.
                            centerFrame.layoutParams = it
                        }
                    }
                } else if (rightWidth > leftWidth) {
                    val params =
                        centerFrame.layoutParams as ConstraintLayout.LayoutParams
                    if (params.leftMargin < rightWidth - leftWidth) {
                        (centerFrame.layoutParams as ConstraintLayout.LayoutParams).apply {
                            leftMargin += rightWidth - leftWidth
                        }.also {
                            centerFrame.layoutParams = it
                        }
                    }
                }
            }

        })
    }
}
