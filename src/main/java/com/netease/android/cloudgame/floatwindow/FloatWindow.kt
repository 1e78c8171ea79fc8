/*
 * Manages one overlay window added directly to the WindowManager, with a private decor view
 * holding the caller's content view. The layout setters all edit the one shared layoutParams and
 * push it to the WindowManager only while the decor is attached. create runs onCreate at most
 * once; show adds the decor and registers the window with FloatWindowManager under group; hide
 * only makes it invisible; dismiss removes and unregisters it. A content view must be set before
 * the first show, or nothing appears. Back, Escape and touches outside the content can close the
 * window, depending on dismissible and outsideTouchable.
 */
package com.netease.android.cloudgame.floatwindow

import android.annotation.SuppressLint
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.FrameLayout
import app.window.WindowFlagHelper
import logging.Logger

open class FloatWindow(val context: Context, open var group: String = "") :
    ComponentCallbacks {
    /**
     * created makes onCreate run once per instance; shown is true from a successful show until
     * dismiss.
     */
    private var created = false
    private var shown = false

    private val windowManager: WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * The same object is passed to addView and updateViewLayout, so edits made while detached take
     * effect at the next add.
     */
    val layoutParams: WindowManager.LayoutParams
    private var decorView: FloatDecorView? = null
    var contentView: View? = null
        private set

    private var outsideTouchable = false
    private var dismissible = true
    private var callbacksRegistered = false

    init {
        val params = WindowManager.LayoutParams()
        params.type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            }
        params.format = PixelFormat.TRANSLUCENT

        // enable notch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        WindowFlagHelper.instance.applyWindowFlag(params, true)
        layoutParams = params
    }

    private inner class FloatDecorView(context: Context) : FrameLayout(context) {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            val processed = super.dispatchKeyEvent(event)
            // Only back or escape key-ups that no child handled close the window, and they go
            // through dismissBack so subclasses can intercept them.
            if (!processed && event.action == KeyEvent.ACTION_UP &&
                (event.keyCode == KeyEvent.KEYCODE_BACK || event.keyCode == KeyEvent.KEYCODE_ESCAPE)
            ) {
                dismissBack()
                return true
            }
            return processed
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only touches no child consumed arrive here, and both flags must be set for an
            // outside touch to dismiss.
            if (dismissible && outsideTouchable) {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        val x = event.x
                        val y = event.y
                        val contentView = contentView
                        if (contentView != null) {
                            when {
                                // Coordinates are relative to the decor, so a lift past any edge
                                // of the content counts as outside; a lift exactly on an edge does
                                // not.
                                x < contentView.left || x > contentView.right -> {
                                    dismissWindow()
                                    return true
                                }
                                y < contentView.top || y > contentView.bottom -> {
                                    dismissWindow()
                                    return true
                                }
                            }
                        }
                        when {
                            // Also dismisses when the lift lands outside the decor itself, which
                            // covers the case of no content view.
                            x < 0 || x > width -> {
                                dismissWindow()
                                return true
                            }
                            y < 0 || y > height -> {
                                dismissWindow()
                                return true
                            }
                        }
                    }
                    // A touch outside the window's area dismisses at once.
                    MotionEvent.ACTION_OUTSIDE -> {
                        dismissWindow()
                        return true
                    }
                }
            }
            return super.onTouchEvent(event)
        }
    }

    private fun updateLayout(params: LayoutParams) {
        // WindowManager errors are logged and not rethrown.
        try {
            windowManager.updateViewLayout(decorView, params)
        } catch (e: Exception) {
            Logger.error("FloatWindow", e)
        }
    }

    private fun addToWindow() {
        try {
            windowManager.addView(decorView, layoutParams)
        } catch (e: Exception) {
            Logger.error("FloatWindow", e)
        }
    }

    private fun updateLayoutIfAttached(params: LayoutParams) {
        // A parent means the decor is currently added to the WindowManager; otherwise the stored
        // params wait for the next show.
        if (decorView?.parent != null) {
            updateLayout(params)
        }
    }

    private fun ensureDecorView() {
        // Reuses an existing decor after removing all its children, so content must be added to it
        // again afterwards.
        if (decorView == null) {
            decorView = FloatDecorView(context)
        } else {
            decorView?.removeAllViews()
        }
    }

    fun updateFlags(addFlags: Int, removeFlags: Int) {
        // Clears every removeFlags bit, then sets the bits found in both addFlags and removeFlags;
        // bits found only in addFlags are dropped. For example, flags 1010 with add 0001 and
        // remove 0011 becomes 1000, then 1001.
        layoutParams.flags = layoutParams.flags and removeFlags.inv() or (addFlags and removeFlags)
        updateLayoutIfAttached(layoutParams)
    }

    fun updateLayoutParams(edit: LayoutParams.() -> Unit) {
        edit(layoutParams)
        updateLayoutIfAttached(layoutParams)
    }

    fun addFlags(flags: Int) {
        // Passing the same mask as both arguments clears and then sets it, which adds it.
        updateFlags(flags, flags)
    }

    fun removeFlags(flags: Int) {
        // An empty add mask means the bits are only cleared.
        updateFlags(0, flags)
    }

    fun setGravity(gravity: Int) {
        layoutParams.gravity = gravity
        updateLayoutIfAttached(layoutParams)
    }

    fun setGravityAndPosition(gravity: Int, x: Int, y: Int) {
        layoutParams.gravity = gravity
        layoutParams.x = x
        layoutParams.y = y
        updateLayoutIfAttached(layoutParams)
    }

    fun setSize(width: Int, height: Int) {
        layoutParams.width = width
        layoutParams.height = height
        updateLayoutIfAttached(layoutParams)
    }

    fun setDimAmount(amount: Float) {
        layoutParams.dimAmount = amount
        updateLayoutIfAttached(layoutParams)
    }

    fun setDimBehind(dim: Boolean) {
        if (dim) {
            addFlags(LayoutParams.FLAG_DIM_BEHIND)
        } else {
            removeFlags(LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun setWindowAnimations(animations: Int) {
        layoutParams.windowAnimations = animations
        updateLayoutIfAttached(layoutParams)
    }

    fun setOutsideTouchable(touchable: Boolean) {
        if (touchable) {
            // Turning outside touches on also forces dismissible on; turning them off leaves
            // dismissible unchanged.
            dismissible = true
        }
        outsideTouchable = touchable
    }

    fun setContentView(view: View?, params: FrameLayout.LayoutParams? = null) {
        // The view is only stored here; show puts it into the decor.
        contentView = view
        params?.let {
            view?.layoutParams = it
        }
    }

    fun setContentView(layoutResId: Int) {
        // Inflating with the decor as parent resolves the root layout params against a
        // FrameLayout, while attachToRoot false leaves the adding to show.
        ensureDecorView()
        setContentView(LayoutInflater.from(context).inflate(layoutResId, decorView, false))
    }

    fun isShowing(): Boolean {
        // Becomes false after hide, even though the window is still added.
        return shown && decorView?.visibility == View.VISIBLE
    }

    fun isFocusable(): Boolean {
        return (layoutParams.flags and LayoutParams.FLAG_NOT_FOCUSABLE) == 0
    }

    open fun dismiss() {
        // Repeated calls do nothing until the next successful show.
        if (!shown) return
        shown = false
        try {
            // Removed at once, then emptied so the content view has no parent when a later show
            // adds it again.
            windowManager.removeViewImmediate(decorView)
        } catch (e: Exception) {
            Logger.error("FloatWindow", e)
        }
        decorView?.removeAllViews()
        FloatWindowManager.remove(this)
    }

    open fun show() {
        // A repeated show after hide makes the decor visible again and re-adds it if it left the
        // WindowManager; content and registration stay as they are.
        if (shown) {
            decorView?.let {
                it.visibility = View.VISIBLE
                if (it.parent == null) {
                    addToWindow()
                }
            }
            return
        }
        create()
        // Without content the window stays unshown, even though onCreate has already run.
        if (contentView == null) return
        shown = true
        ensureDecorView()
        decorView?.addView(contentView)
        val isFocusable = isFocusable()
        // A focusable window is added with FLAG_NOT_FOCUSABLE set and is made focusable right
        // after by a layout update, so its final flags match the caller's.
        if (isFocusable) {
            addFlags(LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        addToWindow()
        if (isFocusable) {
            removeFlags(LayoutParams.FLAG_NOT_FOCUSABLE)
        }
        // Registered only after being added, so dismissGroup reaches windows that were actually
        // shown.
        FloatWindowManager.add(this)
    }

    open fun hide() {
        // The window stays added and registered, and show brings it back.
        decorView?.visibility = View.GONE
    }

    fun create() {
        if (!created) {
            onCreate()
            created = true
        }
    }

    open fun onCreate() {}

    override fun onConfigurationChanged(newConfig: Configuration) { }

    override fun onLowMemory() { }

    fun registerConfigurationCallbacks() {
        // The flag prevents registering or unregistering twice.
        if (!callbacksRegistered) {
            callbacksRegistered = true
            context.registerComponentCallbacks(this)
        }
    }

    fun unregisterConfigurationCallbacks() {
        if (callbacksRegistered) {
            callbacksRegistered = false
            context.unregisterComponentCallbacks(this)
        }
    }

    open fun dismissBack() {
        // Back and Escape come through here, while outside touches call dismissWindow directly.
        if (dismissible) {
            dismissWindow()
        }
    }

    open fun dismissWindow() {
        // Open so subclasses can change what closing means; the base version simply dismisses.
        dismiss()
    }

    fun getDecorView(): View {
        // Creates the decor if none exists yet.
        ensureDecorView()
        return decorView!!
    }
}
