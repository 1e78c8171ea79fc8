/*
 * Keeps a view-space zoom and pan matrix for a target view, driven by pinch, drag and fling
 * gestures, and republishes it to the running game context as a normalized output matrix. Gesture
 * callbacks and fling frames post their changes onto transformMatrix and then call
 * refreshTransform. That step clamps the pan so the zoomed content covers the view, caches scale
 * and normalized translation, notifies the listener and pushes the output matrix. transformEvent
 * uses the same matrix in reverse to map touches back to unzoomed coordinates. Pinch scaling is
 * clamped between 1 and 2.
 */
package com.netease.android.cloudgame.gaming.Input

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.utils.ParamCallback
import gesture.ScaleGestureHandler
import gesture.TouchCallback
import logging.Logger
import numbers.NumberUtils

class ZoomHandler(
    targetView: View,
    private val matrixListener: ParamCallback<Matrix>?
) {
    /**
     * Replaced by update. Fling frames are posted to whichever view is current at the time.
     */
    private var targetView = targetView

    private val context: Context = targetView.context
    private val gameCore = RunningContexts.getRunningContext(context)
    /**
     * Accumulated zoom and pan in view pixels. It starts as identity, meaning no zoom.
     */
    private val transformMatrix = Matrix()
    private val matrixValues = FloatArray(9)
    /**
     * Cached by updateMatrixValues: scale comes from MSCALE_X, and the translations are stored as
     * fractions of the view size.
     */
    private var scale = 1.0f
    private var normTransX = 0.0f
    private var normTransY = 0.0f
    private val displayRect = RectF()
    private val outputMatrix = Matrix()
    /**
     * Created on first use without synchronization and reused by every transformEvent call, as is
     * tempMatrix.
     */
    private val invertMatrix by lazy(LazyThreadSafetyMode.NONE) { Matrix() }
    private val tempMatrix by lazy(LazyThreadSafetyMode.NONE) { Matrix() }

    private var flinger: FlingRunnable? = null
    private fun stopFling() {
        flinger?.stop()
    }

    private val gestureHandler =
        ScaleGestureHandler(
            context,
            object : TouchCallback {
                override fun onPointerDown(x: Float, y: Float) {
                    translateAndRefresh(x, y)
                }

                override fun onPointerMove(
                    scaleFactor: Float,
                    pivotX: Float,
                    pivotY: Float,
                    deltaX: Float,
                    deltaY: Float
                ): Boolean {
                    // Clamps the combined scale to 1..2. At scale 1.5, a factor of 1.5 would give
                    // 2.25, so 2 / 1.5 ≈ 1.333 is used and the scale lands exactly on 2. At a
                    // limit, a move pushing further out of range returns false and nothing is
                    // applied.
                    val newScale = scale * scaleFactor
                    val safeScaleFactor = if (scale == 1.0f && scaleFactor < 1) {
                        return false
                    } else if (scale == 2.0f && scaleFactor > 1) {
                        return false
                    } else if (newScale > 2.0f) { // 控制最大缩放范围
                        2.0f / scale
                    } else if (newScale < 1.0f) { // 控制最小缩放范围
                        1.0f / scale
                    } else {
                        scaleFactor
                    }
                    // 直接使用safeScaleFactor
                    transformMatrix.postScale(
                        safeScaleFactor,
                        safeScaleFactor,
                        pivotX,
                        pivotY
                    )
                    // The pinch's pan is applied after the scale, and refreshTransform then pulls
                    // the result back inside the bounds.
                    transformMatrix.postTranslate(deltaX, deltaY)

                    if (CGApp.appInfo.isDebug) {
                        Logger.debug(TAG, "onScale matrix: $transformMatrix")
                    }
                    refreshTransform()
                    return true
                }

                override fun onPointerUp(x: Float, y: Float) {
                    // The two values are handed to FlingRunnable as velocities.
                    fling(x, y)
                }
            }
        )

    /**
     * Shifts the content so no gap shows between its mapped edges and the view's edges, checking
     * left before right and top before bottom. Example: width 1000 at scale 2 with a pan of +100
     * maps to left 100, right 2100, so the content moves by -100. A view that is not laid out
     * leaves the matrix untouched.
     */
    private fun checkBounds() {
        updateDisplayRect()
        if (displayRect.isEmpty) {
            return
        }
        val deltaX = if (displayRect.left > 0) {
            -displayRect.left // 左边有空
        } else if (displayRect.right < targetView.width) {
            targetView.width - displayRect.right // 右边有空
        } else {
            0.0f
        }

        val deltaY = if (displayRect.top > 0) {
            -displayRect.top // 上边有空
        } else if (displayRect.bottom < targetView.height) {
            targetView.height - displayRect.bottom // 下边有空
        } else {
            0.0f
        }

        if (deltaX != 0f || deltaY != 0f) {
            transformMatrix.postTranslate(deltaX, deltaY)
            if (CGApp.appInfo.isDebug) {
                Logger.debug(TAG, "matrix postTranslate: $deltaX $deltaY")
            }
        }
    }

    private fun translateAndRefresh(deltaX: Float, deltaY: Float) {
        transformMatrix.postTranslate(deltaX, deltaY)
        refreshTransform()
    }

    private fun fling(velocityX: Float, velocityY: Float) {
        this.
        getFlinger().fling(velocityX.toInt(), velocityY.toInt())
    }

    /**
     * Runs an OverScroller over the content offset and turns each frame's change into a
     * translation on transformMatrix.
     */
    private inner class FlingRunnable: Runnable {

        private val scroller: OverScroller = OverScroller(context)

        private var lastX = 0
        private var lastY = 0

        /**
         * Removing before posting keeps at most one pending frame queued on the view.
         */
        private fun postNextFrame() {
            targetView.removeCallbacks(this@FlingRunnable)
            targetView.postOnAnimation(this@FlingRunnable)
        }

        fun stop() {
            targetView.removeCallbacks(this)
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
            }
        }

        fun fling(velocityX: Int, velocityY: Int) {
            updateDisplayRect()
            if (displayRect.isEmpty) {
                return
            }

            // The offset is how far the content's left or top edge sits beyond the view's edge.
            // Its range runs from 0 to the overflow, collapsing to the current offset on an axis
            // where the content is no larger than the view. Example: width 1000 at scale 2 with
            // left -300 gives start 300 and range 0..1000.
            val startX = -NumberUtils.round(displayRect.left)
            val minX = if (targetView.width >= displayRect.width()) startX else 0
            val maxX = if (targetView.width >= displayRect.width()) startX else NumberUtils.round(displayRect.width() - targetView.width)
            val startY = -NumberUtils.round(displayRect.top)
            val minY = if (targetView.height >= displayRect.height()) startY else 0
            val maxY = if (targetView.height >= displayRect.height()) startY else NumberUtils.round(displayRect.height() - targetView.height)

            if (CGApp.appInfo.isDebug) {
                Logger.debug(TAG, "fling startX=" + startX
                    + "  startY=" + startY
                    + " velocityX=" + velocityX
                    + " velocityY=" + velocityY
                    + " minX=" + minX
                    + "  maxX=" + maxX
                    + "  minY=" + minY
                    + "  maxY=" + maxY)
            }

            // No fling starts when the offset already equals the maximum on both axes.
            if (startX != maxX || startY != maxY) {
                lastX = startX
                lastY = startY
                // The offset shrinks as the content follows the finger, so the velocity is negated.
                scroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY)
                postNextFrame()
            }
        }

        override fun run() {
            if (scroller.isFinished) {
                return
            }
            // computeScrollOffset returns false once the fling ends, which stops the reposting.
            val hasAnimatedScroll = scroller.computeScrollOffset()
            if (hasAnimatedScroll) {
                val currX = scroller.currX
                val currY = scroller.currY
                // The content moves opposite to the offset change: an offset going from 300 to 340
                // translates the content by -40.
                val tx = lastX - currX
                val ty = lastY - currY
                translateAndRefresh(tx.toFloat(), ty.toFloat())
                lastX = currX
                lastY = currY
                // Post On animation
                postNextFrame()
            }
        }
    }

    private fun getFlinger(): FlingRunnable {
        // Created once and reused, so stop always reaches the same runnable that fling posted.
        return flinger ?: FlingRunnable().also { flinger = it }
    }

    private fun updateDisplayRect() {
        // A zero-size view yields an empty rect, which checkBounds and fling treat as nothing to
        // do.
        if (targetView.width == 0 || targetView.height == 0) {
            displayRect.setEmpty()
        } else {
            displayRect.set(
                0f,
                0f,
                targetView.width.toFloat(),
                targetView.height.toFloat()
            )
            transformMatrix.mapRect(displayRect)
            if (CGApp.appInfo.isDebug) {
                Logger.debug(TAG, "displayRect: $displayRect")
            }
        }
    }

    private fun updateMatrixValues() {
        transformMatrix.getValues(matrixValues)
        scale = matrixValues[Matrix.MSCALE_X]
        // coerceAtLeast(1) avoids dividing by zero before layout. Width 1000 with MTRANS_X -500
        // gives -0.5.
        normTransX = matrixValues[Matrix.MTRANS_X] / targetView.width.coerceAtLeast(1)
        normTransY = matrixValues[Matrix.MTRANS_Y] / targetView.height.coerceAtLeast(1)

        // The listener is called on every refresh and on reset, whether or not the matrix actually
        // changed.
        matrixListener?.call(transformMatrix)
    }

    private fun refreshTransform() {
        checkBounds()
        if (CGApp.appInfo.isDebug) {
            Logger.debug(TAG, "after checkBounds: $transformMatrix")
        }

        updateMatrixValues()
        // prepare output matrix
        outputMatrix.reset()
        // The pre calls compose so that a point is first shifted by (-normTransX, normTransY),
        // then by (0, scaleY - 1), and finally divided by the scale. Example: scale 2 with both
        // normalized translations at -0.5 maps x to (x + 0.5) / 2 and y to (y - 0.5 + 1) / 2.
        val scale = matrixValues[Matrix.MSCALE_X]
        // Apply (inverse) scale first to cancel the scale of coordinate space
        outputMatrix.preScale(1.0f / scale, 1.0f / matrixValues[Matrix.MSCALE_Y])
        // Then apply translate
        outputMatrix.preTranslate(0.0f, matrixValues[Matrix.MSCALE_Y] - 1)
        outputMatrix.preTranslate(-normTransX, normTransY)
        // notify output matrix
        gameCore.setMatrix(outputMatrix)

    }

    /**
     * Rewrites the event in place from zoomed view coordinates back to unzoomed ones by applying
     * the inverse of the matrix; an identity matrix leaves the event untouched. With a nonzero
     * offset, the event is first moved by minus the offset. It is then mapped through the inverse
     * of a copy of the matrix, pre-translated on each axis by 2 × (−offset) × normalized
     * translation / scale. Finally it is moved back by the offset.
     */
    fun transformEvent(event: MotionEvent, offsetX: Float, offsetY: Float) {
        if (transformMatrix.isIdentity) {
            return
        }

        val requireOffset = offsetX != 0.0f || offsetY != 0.0f
        val transform = if (!requireOffset) {
            transformMatrix
        } else {
            event.offsetLocation(-offsetX, -offsetY)

            tempMatrix.set(transformMatrix)
            // 直接使用scale
            tempMatrix.preTranslate(
                2 * (-offsetX) * normTransX / scale,
                2 * (-offsetY) * normTransY / scale
            )
            tempMatrix
        }

        transform.invert(invertMatrix)
        event.transform(invertMatrix)

        if (requireOffset) {
            // Revert
            event.offsetLocation(offsetX, offsetY)
        }
    }

    fun handleTouch(event: MotionEvent): Boolean {
        // A new finger halts any running fling so the content does not keep sliding under it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            stopFling()
        }
        return gestureHandler.onTouchEvent(event)
    }

    /**
     * Clears the zoom, notifies the listener with the identity matrix, and sends null rather than
     * an output matrix to the game context.
     */
    fun reset() {
        stopFling()
        transformMatrix.reset()
        updateMatrixValues()
        gameCore.setMatrix(null)
    }

    /**
     * The fling is stopped before the swap because its frames are posted to, and removed from, the
     * old view.
     */
    fun update(targetView: View) {
        stopFling()
        this.targetView = targetView
    }

    companion object {
        private const val TAG = "ZoomHandler"
    }
}
