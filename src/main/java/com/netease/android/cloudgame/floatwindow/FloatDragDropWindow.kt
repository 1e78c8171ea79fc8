/*
 * Adds a snap-to-edge animation and rotation handling to the base floating window. When the window
 * is shown, it asks the drag layout for the nearest edge point of its first child. It then
 * animates the window's layout params along one axis, chosen by setDropToEdge, starting from a
 * handler message. Hiding or dismissing the window cancels both the pending start and any running
 * animation. When the screen turns between the two orientations, the window position is rescaled
 * so it keeps the same fraction of the free space.
 */
package com.netease.android.cloudgame.floatwindow

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.os.Message
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import com.netease.android.cloudgame.application.CGApp
import logging.Logger

internal class FloatDragDropWindow(context: Context, textureView: Boolean = false): BaseFloatWindow(context, textureView) {

    enum class DropToEdge {
        DropToHorizontal,
        DropToVertical,
    }

    private val TAG = "FloatDragDropWindow"

    /**
     * Even with a delay of 0, the animation starts from a handler message rather than inline.
     */
    private var delay: Long = 0L
    private var duration: Long = 300L
    private var lastRotation: Int = -1
    private var animator: ValueAnimator? = null
    private var dropToEdge: DropToEdge = DropToEdge.DropToHorizontal

    /**
     * The start is posted through the handler so that cancelDropAnimation can remove it with
     * removeCallbacks before it runs.
     */
    private val dropRunnable = Runnable {
        startAnimation(this)
    }

    companion object {

        private fun startAnimation(window: FloatDragDropWindow) {
            // The window layout may already be gone when the delayed message runs, and in that
            // case the animator is never started.
            if (window.getWindowLayout() != null) {
                window.animator?.start()
            }
        }

        private fun onAnimateX(lp: WindowManager.LayoutParams, window: FloatDragDropWindow, animator: ValueAnimator) {
            lp.x = (animator.animatedValue as Int)
            window.updateLayout()
        }

        private fun onAnimateY(lp: WindowManager.LayoutParams, window: FloatDragDropWindow, animator: ValueAnimator) {
            lp.y = (animator.animatedValue as Int)
            window.updateLayout()
        }
    }

    private fun cancelDropAnimation() {
        animator?.cancel()
        animator = null
        CGApp.getHandler().removeCallbacks(dropRunnable)
    }

    private fun playDropAnimation(dropPoint: Point) {
        // A drop that is already running is not restarted, so repeated onShow calls keep the first
        // target.
        if (animator?.isRunning == true) {
            return
        }
        Logger.d(TAG, "start play drop animation to $dropPoint")
        CGApp.getHandler().removeCallbacks(dropRunnable)

        val lp = getLayoutParams()
        if (dropToEdge == DropToEdge.DropToHorizontal) {
            // lp is the window's own params object. Each frame writes the animated x into it and
            // pushes the change with updateLayout.
            animator = ValueAnimator.ofInt(lp.x, dropPoint.x).setDuration(duration).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    onAnimateX(lp, this@FloatDragDropWindow, it)
                }
            }
        } else if (dropToEdge == DropToEdge.DropToVertical) {
            animator = ValueAnimator.ofInt(lp.y, dropPoint.y).setDuration(duration).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    onAnimateY(lp, this@FloatDragDropWindow, it)
                }
            }
        }
        // Message.obtain with a Runnable makes the handler run dropRunnable, so
        // removeCallbacks(dropRunnable) can still remove this message.
        CGApp.getHandler().sendMessageDelayed(Message.obtain(CGApp.getHandler(), dropRunnable), delay)
    }

    override fun onShow() {
        val dragLayout = getDragLayout()
        if (dragLayout != null) {
            val firstChild = dragLayout.getChildAt(0)
            playDropAnimation(dragLayout.getDropPoint(firstChild))
        }
        super.onShow()
    }

    override fun onHide() {
        super.onHide()
        cancelDropAnimation()
    }

    override fun onDismiss() {
        cancelDropAnimation()
        super.onDismiss()
    }

    override fun onScreenRotationChanged() {
        if (getWindowLayout() == null || getContentView() == null) {
            return
        }
        val display = getWindowLayout()!!.display
        val rotation = display.rotation
        // An unchanged rotation does nothing. The first call, with lastRotation at -1, only
        // records the rotation.
        if (rotation == lastRotation) {
            return
        }
        Logger.d(TAG, "screen rotation changed, $lastRotation -> $rotation")
        cancelDropAnimation()

        val lp = getLayoutParams()
        val contentView = getContentView()!!
        val oldRotation = lastRotation
        // Keep the window at the same relative position when the orientation flips
        if (oldRotation != -1 && (rotation - oldRotation) % 2 != 0) {
            try {
                val oldHorizontal = oldRotation % 2 == 0
                val newHorizontal = rotation % 2 == 0

                val width = Point()
                val height = Point()
                // The first point receives the smallest width and height, and the second receives
                // the largest. With (1080, 1000) and (2340, 2260), an even rotation gives a size
                // of (1080, 2260) and an odd rotation gives (2340, 1000).
                contentView.display.getCurrentSizeRange(width, height)
                val oldSize = if (oldHorizontal) {
                    Point(width.x, height.y)
                } else {
                    Point(height.x, width.y)
                }
                val newSize = if (newHorizontal) {
                    Point(width.x, height.y)
                } else {
                    Point(height.x, width.y)
                }

                Logger.d(TAG, "width $width, height $height, oldSize $oldSize, newSize $newSize")

                // The position becomes a fraction of the old free space. For example, x 500 with
                // width 1080 and content 280 gives 500/800 = 0.625. With a new width of 2340, that
                // maps to 0.625 × 2060 ≈ 1287. The fraction is capped at 1.
                val widthRatio = lp.x.toFloat() / (oldSize.x - contentView.width)
                val heightRatio = lp.y.toFloat() / (oldSize.y - contentView.height)
                Logger.d(TAG, "old location ${lp.x}, ${lp.y}, widthRatio $widthRatio, heightRatio $heightRatio")

                lp.x = (widthRatio.coerceAtMost(1f) * (newSize.x - contentView.width)).toInt()
                lp.y = (heightRatio.coerceAtMost(1f) * (newSize.y - contentView.height)).toInt()
                Logger.d(TAG, "new location ${lp.x}, ${lp.y}")

                updateLayout()
            } catch (t: Throwable) {
                Logger.e(TAG, t)
            }
        }
        lastRotation = rotation
    }

    fun setDropToEdge(toEdge: DropToEdge) {
        dropToEdge = toEdge
    }

}
