/*
 * Puts two overlay windows on screen for one floating view and keeps them in step. show adds both
 * and registers for configuration changes. A drag writes the new point into the window's params
 * and moves both windows through updateLayout. dismiss removes both again. The position lives in
 * windowParams.x and y as offsets from the top-left corner, and the drag layout's single child is
 * kept at the same offsets, so a drag always starts from where the window is. Subclasses hook in
 * through onShow, onHide, onDismiss and onScreenRotationChanged.
 */
package com.netease.android.cloudgame.floatwindow

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import com.netease.android.cloudgame.commonui.view.DragFrameLayout
import logging.Logger

/**
 * A draggable overlay window. The content sits in a small window of its own; the drag is worked out
 * on a full-screen, untouchable drag layout behind it, which holds a stand-in child of the content's
 * size. The content window hands every touch to the drag layout in screen coordinates and follows
 * the stand-in wherever it is dragged. onShow runs once the drag layout is laid out.
 */
internal open class BaseFloatWindow(val context: Context, private val textureView: Boolean = false) : ComponentCallbacks {

    private val TAG = "BaseFloatWindow"

    /**
     * Free for a caller's own use; nothing here reads it.
     */
    var tag: Any? = null

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * The content window wraps its view and takes no key focus, so input stays with what lies
     * below. It may extend past the screen edges. With textureView it is hardware accelerated,
     * which a TextureView needs in order to draw.
     */
    private val windowParams = overlayParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
            (if (textureView) WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED else 0))
    /**
     * The drag layout covers the whole screen but takes no touches of its own, so touches reach
     * the apps beneath. It sees only the events the content window queues to it.
     */
    private val dragParams = overlayParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

    /**
     * Non-null from show until dismiss; isShowing and updateLayout go by it, and hide does not
     * clear it.
     */
    private var windowLayout: FloatDragWrapper? = null
    private var dragLayout: FloatDragFrameLayout? = null
    private var contentView: View? = null

    /**
     * Builds an overlay window's params: TYPE_APPLICATION_OVERLAY from Android O and the older
     * phone type before it, translucent, and anchored at the top-left so that x and y are offsets
     * from that corner.
     */
    private fun overlayParams(width: Int, height: Int, flags: Int) = WindowManager.LayoutParams().also {
        it.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        it.format = PixelFormat.TRANSLUCENT
        it.gravity = Gravity.START or Gravity.TOP
        it.width = width
        it.height = height
        it.flags = flags
    }

    fun isShowing() = windowLayout != null

    /** Shows view in the window, sized by params; a window already shown is dismissed first. */
    fun show(view: View, params: FrameLayout.LayoutParams) {
        if (isShowing()) dismiss()
        contentView = view
        val stand = View(context)
        val drag = FloatDragFrameLayout(context).apply {
            // The child gets the content's requested width and height, with the window's current
            // offsets as margins, so the first drag starts at the window's spot. After that, only
            // updateLayout moves it.
            addView(stand, FrameLayout.LayoutParams(params.width, params.height).apply {
                leftMargin = windowParams.x
                topMargin = windowParams.y
            })
            dragCallback = object : DragFrameLayout.DragCallback {
                override fun onPositionChanged(position: Point) {
                    windowParams.x = position.x
                    windowParams.y = position.y
                    updateLayout()
                }

                override fun onCaptured() {}

                override fun onReleased() {}
            }
        }
        val wrapper = FloatDragWrapper(context).apply {
            addView(view, params)
            touchDispatcher = object : FloatDragWrapper.TouchDispatcher {
                override fun dispatchTouchEvent(event: MotionEvent) {
                    // The copy is moved to the raw screen position because the drag layout fills
                    // the screen, while event holds positions relative to the small window. For
                    // example, a touch 10 px into a window at screen x 300 reaches the drag layout
                    // at x 310.
                    val screenEvent = MotionEvent.obtain(event)
                    screenEvent.setLocation(event.rawX, event.rawY)
                    dragLayout?.queueTouchEvent(screenEvent)
                }
            }
        }
        dragLayout = drag
        windowLayout = wrapper
        windowManager.addView(drag, dragParams)
        windowManager.addView(wrapper, windowParams)
        // Registered once per show. dismiss unregisters it, and show dismisses any window already
        // shown first, so it is never registered twice.
        context.registerComponentCallbacks(this)
        // The identity check drops the callback of a drag layout that was dismissed, or replaced
        // by a later show, before it was laid out, so onShow runs only for the current one.
        drag.doOnLayout { if (dragLayout === drag) onShow() }
    }

    fun getView(): View? = contentView

    fun getContentView(): View? = contentView

    fun getWindowLayout(): View? = windowLayout

    fun getDragLayout(): FloatDragFrameLayout? = dragLayout

    fun getLayoutParams(): WindowManager.LayoutParams = windowParams

    /**
     * Returns a new Point on each call; changing it does not move the window.
     */
    fun getPosition(): Point = Point(windowParams.x, windowParams.y)

    fun setPosition(position: Point) {
        windowParams.x = position.x
        windowParams.y = position.y
        updateLayout()
    }

    /** Moves the window to its layout params and keeps the drag layout's stand-in under it. */
    fun updateLayout() {
        val wrapper = windowLayout ?: return
        windowManager.updateViewLayout(wrapper, windowParams)
        // The drag layout's child follows the window, so the next drag starts where the window now
        // is. For example, setPosition(Point(100, 200)) puts both the window and the child's
        // margins at 100, 200.
        dragLayout?.getChildAt(0)?.let { stand ->
            (stand.layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = windowParams.x
                topMargin = windowParams.y
            }
            stand.requestLayout()
        }
    }

    /**
     * Only hides the content: both windows stay added, isShowing stays true and the callbacks stay
     * registered, so dismiss is still needed to remove them.
     */
    fun hide() {
        windowLayout?.visibility = View.GONE
        onHide()
    }

    fun dismiss() {
        val wrapper = windowLayout ?: return
        // onDismiss runs while the views are still in their windows, before anything is removed.
        onDismiss()
        context.unregisterComponentCallbacks(this)
        // Cleared before the windows are removed, so isShowing is already false while removeView
        // runs.
        windowLayout = null
        windowManager.removeView(wrapper)
        dragLayout?.let { windowManager.removeView(it) }
        dragLayout = null
        Logger.d(TAG, "dismissed")
    }

    open fun onShow() {}

    open fun onHide() {}

    open fun onDismiss() {}

    open fun onScreenRotationChanged() {}

    /**
     * Every configuration change ends up here, not only a rotation, so onScreenRotationChanged can
     * run when the orientation has not changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        onScreenRotationChanged()
    }

    override fun onLowMemory() {}
}
