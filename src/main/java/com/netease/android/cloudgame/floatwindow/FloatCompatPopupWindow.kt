/*
 * Shows a popup next to an anchor that FloatWindowUtils.isViewDetached reports as detached. It
 * first opens a FloatWindow overlay that holds an empty placeholder view with the anchor's screen
 * position and size, then drops the popup down from that placeholder. Whenever size or position is
 * not yet known, both steps wait for a layout pass through one-shot layout listeners. The overlay
 * is kept in window and closed together with the popup in dismiss, and group is passed to each new
 * overlay so FloatWindowManager can dismiss it with the rest of its group.
 */
package com.netease.android.cloudgame.floatwindow

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.netease.android.cloudgame.commonui.dialog.RelativePopupWindow
import logging.Logger

class FloatCompatPopupWindow(view: View) : RelativePopupWindow(view) {

    private var window: FloatWindow? = null
    private var group = ""

    override fun showAsDropDown(anchor: View, xOffset: Int, yOffset: Int, gravity: Int) {
        // A popup that is already showing, or an anchor not reported as detached, takes the normal
        // drop-down path unchanged.
        if (!isShowing && FloatWindowUtils.isViewDetached(anchor)) {
            if (ViewCompat.isLaidOut(anchor) && !anchor.isLayoutRequested) {
                // An anchor with zero width or height has no area to copy, so the overlay is
                // skipped.
                if (anchor.width > 0 && anchor.height > 0) {
                    showInFloatWindow(anchor, xOffset, yOffset, gravity)
                } else {
                    super.showAsDropDown(anchor, xOffset, yOffset, gravity)
                }
            } else {
                // Position and size cannot be trusted before layout, so the decision waits for the
                // anchor's next layout pass.
                anchor.addOnLayoutChangeListener(AnchorLayoutListener(anchor, xOffset, yOffset, gravity))
            }
        } else {
            super.showAsDropDown(anchor, xOffset, yOffset, gravity)
        }
    }

    private fun showInFloatWindow(anchor: View, xOffset: Int, yOffset: Int, gravity: Int) {
        // Closes any overlay left from an earlier call, so each popup keeps at most one.
        window?.dismiss()
        val context = anchor.context
        val newAnchor = View(context)
        window = FloatWindow(context, group)
        window?.apply {
            setOutsideTouchable(true)
            val location = IntArray(2)
            anchor.getLocationOnScreen(location)
            val layoutParams = FrameLayout.LayoutParams(anchor.width, anchor.height)
            layoutParams.gravity = Gravity.START or Gravity.TOP
            // With START|TOP gravity, these margins put the placeholder at the anchor's screen
            // coordinates inside the overlay.
            layoutParams.leftMargin = location[0]
            layoutParams.topMargin = location[1]
            setContentView(newAnchor, layoutParams)
            show()
        }

        if (ViewCompat.isLaidOut(newAnchor) && !newAnchor.isLayoutRequested) {
            val location = IntArray(2)
            newAnchor.rootView.getLocationOnScreen(location)
            Logger.info("FloatCompatPopupWindow", "newAnchor location=${location[0]}x${location[1]}")
            // The offsets are shifted by the overlay root's screen origin; with the root at (0,
            // 60) and yOffset 8, the popup gets yOffset -52.
            super.showAsDropDown(newAnchor, xOffset - location[0], yOffset - location[1], gravity)
        } else {
            // The overlay is usually not laid out right after show, so the drop-down waits for the
            // placeholder's first layout.
            newAnchor.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                    oldRight: Int, oldBottom: Int
                ) {
                    // Removed first so the popup is shown once, not again on every later layout.
                    v.removeOnLayoutChangeListener(this)
                    val location = IntArray(2)
                    v.rootView.getLocationOnScreen(location)
                    Logger.info(
                        "FloatCompatPopupWindow",
                        "newAnchor location=${location[0]}x${location[1]}"
                    )
                    super@FloatCompatPopupWindow.showAsDropDown(
                        newAnchor, xOffset - location[0], yOffset - location[1], gravity
                    )
                }
            })
        }

    }

    override fun dismiss() {
        // Dismisses the popup before the overlay it is anchored to, then drops the reference so
        // the next show builds a fresh overlay.
        super.dismiss()
        window?.dismiss()
        window = null
    }

    fun setGroup(group: String) {
        // Only overlays created after this call get the new group.
        this.group = group
    }

    /**
     * One-shot listener that repeats the size check once the anchor has been laid out.
     */
    private inner class AnchorLayoutListener(
        private val anchor: View, private val xOffset: Int, private val yOffset: Int, private val gravity: Int
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int,
            oldBottom: Int
        ) {
            v.removeOnLayoutChangeListener(this)
            if (anchor.width > 0 && anchor.height > 0) {
                showInFloatWindow(anchor, xOffset, yOffset, gravity)
            } else {
                super@FloatCompatPopupWindow.showAsDropDown(anchor, xOffset, yOffset, gravity)
            }
        }
    }

}
