/*
 * Sits as the touch listener of an attached view and splits each touch stream between an optional
 * ZoomHandler and a delegate listener. Global bus events switch zoom on or off and reset it.
 * register must run before those events can arrive. attach must come before enabling, because the
 * handler is built around the stored view. Until a pinch is recognized in the current gesture,
 * events are mapped through the zoom's inverse transform and forwarded to the delegate. Once the
 * handler consumes one, the delegate gets a single cancel and the rest of the gesture is
 * swallowed.
 */
package com.netease.android.cloudgame.gaming.Input

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.view.notify.ZoomTipsHandler
import com.netease.android.cloudgame.utils.ParamCallback
import logging.Logger

class ZoomController : View.OnTouchListener {

    class ZoomSwitchEvent(val enabled: Boolean)

    class ZoomResetEvent

    private var targetView: View? = null

    /**
     * True while the last reported matrix was not identity, so the tips visibility event is posted
     * only when this flips.
     */
    private var zoomed = false
    private var delegateTouchListener: View.OnTouchListener? = null
    /**
     * Set once the zoom handler consumes an event in the current gesture, and cleared only by the
     * next ACTION_DOWN.
     */
    private var pinchActive = false

    /**
     * Synthesizes an ACTION_CANCEL at (0, 0) so the delegate drops any touch it began before the
     * pinch took over. The event is recycled right after the call.
     */
    private fun cancelDelegate(view: View) {
        val listener = delegateTouchListener ?: return
        val timeMs = SystemClock.uptimeMillis()
        val gesture = MotionEvent.obtain(
            timeMs,
            timeMs,
            MotionEvent.ACTION_CANCEL,
            0f,
            0f,
            0
        ).apply {
            source = InputDevice.SOURCE_TOUCHSCREEN
        }
        listener.onTouch(view, gesture)
        gesture.recycle()
    }

    /**
     * Rewrites the event's coordinates in place through the zoom's inverse transform before
     * forwarding, so the delegate and any later user of the same event see unzoomed positions.
     * Without a delegate the event is left unchanged and false is returned.
     */
    private fun delegateTouch(view: View, event: MotionEvent): Boolean {
        val listener = delegateTouchListener ?: return false
        zoomHandler?.transformEvent(
            event,
            offsetX = ViewUtils.getOffsetX(),
            offsetY = ViewUtils.getOffsetY(),
        )
        return listener.onTouch(view, event)
    }

    private var zoomHandler: ZoomHandler? = null

    private fun isZoomEnabled() = zoomHandler != null

    private fun onMatrixChanged(matrix: Matrix) {
        val changed = !matrix.isIdentity
        if (zoomed == changed) {
            return
        }
        zoomed = changed
        EventBuses.globalBus.post(ZoomTipsHandler.VisibilityState(changed))
    }

    fun register() {
        EventBuses.globalBus.register(this)
    }

    fun unregister() {
        EventBuses.globalBus.unregister(this)
    }

    fun attach(targetView: View, delegateTouchListener: View.OnTouchListener?) {
        this.targetView = targetView
        this.delegateTouchListener = delegateTouchListener

        targetView.setOnTouchListener(this)

        zoomHandler?.update(targetView)
    }

    @Subscribe("zoom_switch")
    fun on(event: ZoomSwitchEvent) {
        if (event.enabled == isZoomEnabled()) {
            return
        }
        if (event.enabled) {
            val targetView = this.targetView ?: run {
                Logger.w(TAG, "zoom enable fail, no target view")
                return
            }
            zoomed = false
            // A fresh handler starts from an identity matrix, which is why zoomed restarts at
            // false.
            zoomHandler = ZoomHandler(targetView, matrixListener = ParamCallback { onMatrixChanged(it) })
            return
        }
        // reset clears the matrix and calls back into onMatrixChanged with an identity matrix,
        // which hides the tips if the view was zoomed.
        zoomHandler?.reset()
        zoomHandler = null
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            pinchActive = false
        }
        if (zoomHandler?.handleTouch(event) == true) {
            if (!pinchActive) {
                pinchActive = true
                cancelDelegate(view)
            }
            return true
        }

        // Later moves and the final up of a pinched gesture never reach the delegate, even when
        // the handler stops consuming them.
        if (pinchActive) {
            return true
        }

        return delegateTouch(view, event)
    }

    @Subscribe("zoom_reset")
    fun on(event: ZoomResetEvent) {
        zoomHandler?.reset()
    }

    companion object {
        private const val TAG = "ZoomController"
    }
}
