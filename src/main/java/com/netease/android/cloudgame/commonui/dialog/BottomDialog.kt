/*
 * Shows a dialog pinned to the bottom of the window, with its content inside a rounded container.
 * Callers set the fields directly or through applyParams, and they must do so before onCreate.
 * onCreate inflates the shell layout and sizes both the content and the window by windowMode. It
 * then places either customView or an inflated layoutRes into dialogContainer, and applies the
 * corners, background, gravity and animations. From onShow, in FULL_WIDTH and WRAP modes, a
 * decor-view layout listener pads the bottom by the keyboard height so the dialog sits above the
 * keyboard.
 */
package com.netease.android.cloudgame.commonui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerFrameLayout
import com.netease.android.cloudgame.utils.dpToPx
import commonui.DialogStyles
import keyboard.KeyboardUtils
import commonui.LayoutIds
import commonui.ViewIds
import logging.Logger

open class BottomDialog(activity: Activity) : BaseDialog(activity, DialogStyles.bottomDialogTheme) {

    protected var customView: View? = null
        private set

    /**
     * Public way to set the view, since the property's own setter is private; it only takes effect
     * if called before onCreate, where customView is added to the container.
     */
    fun setCustomView(view: View?) {
        customView = view
    }
    protected var customLayoutParams: FrameLayout.LayoutParams? = null
    /**
     * Inflated into the container only when customView is null; 0 means no layout, and with no
     * customView either the container stays empty.
     */
    protected var layoutRes = 0
    protected var background: Drawable? = null

    private val tag: String = "BottomDialog"

    protected var windowMode: WindowMode = WindowMode.FULL_WIDTH
    /**
     * applyParams overwrites this with the params value, whose default is paramsWindowAnimation,
     * so a dialog built from params can animate differently from one configured field by field.
     */
    private var windowAnimations: Int = DialogStyles.dialogWindowAnimation


    /*
     * 容器相关
     */
    protected lateinit var dialogContainer: FlexibleRoundCornerFrameLayout

    // 对话框圆角: 0, 1：左上右上，2, 3：右下左下
    protected var corners: Array<Float> =
        arrayOf(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 0f, 0f)

    /**
     * Copies every params field and returns this for chaining. corners becomes the params' own
     * array, not a copy, so a later setCorners on the same params before onCreate still changes
     * this dialog's radii.
     */
    fun applyParams(params: BottomDialogParams): BottomDialog {
        customLayoutParams = params.layoutParams
        customView = params.customView
        layoutRes = params.layoutRes
        background = params.background
        windowMode = params.windowMode
        windowAnimations = params.windowAnimations
        corners = params.corners
        return this
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The content view and the window get the same width and height pair, e.g. FULL_WIDTH
        // gives MATCH_PARENT wide by WRAP_CONTENT high; any other mode sets neither.
        when (windowMode) {
            WindowMode.FULL_WIDTH -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomDialogLayout, null),
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            WindowMode.FULL_HEIGHT -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomDialogLayout, null),
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                window?.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            WindowMode.FULL_SCREEN -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomDialogLayout, null),
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            WindowMode.WRAP -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomDialogLayout, null),
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                window?.setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            else -> {}
        }
        dialogContainer = findViewById<FlexibleRoundCornerFrameLayout>(ViewIds.dialogContainer)!!

        // An explicit customView wins over layoutRes; without customLayoutParams it fills the
        // width and wraps its height.
        customView?.let {
            dialogContainer.addView(
                it, customLayoutParams
                    ?: FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            )
        } ?: run {
            if (layoutRes != 0) {
                // Inflated with the container as parent but not attached, so the root's XML layout
                // attributes become its params; the plain addView keeps them unless
                // customLayoutParams replaces them, and the view is then kept in customView for
                // subclasses.
                val view =
                    LayoutInflater.from(context).inflate(layoutRes, dialogContainer, false)
                customLayoutParams?.let {
                    dialogContainer.addView(view, it)
                } ?: run {
                    dialogContainer.addView(view)
                }
                customView = view
            }
        }
        dialogContainer.setCornerRadii(corners[0], corners[1], corners[2], corners[3])
        window?.setGravity(Gravity.BOTTOM)
        background?.let { dialogContainer.background = it }

        window?.setWindowAnimations(windowAnimations)
        // 添加空白点击事件
        setCanceledOnTouchOutside(true)
    }

    /**
     * Runs on every layout of the decor view once onShow attaches it, and moves the dialog clear
     * of the soft keyboard by changing only the decor view's bottom padding.
     */
    private val layoutChangeListener2: View.OnLayoutChangeListener =
        object : View.OnLayoutChangeListener {

            // Starts at 0, so the first layout with no keyboard changes nothing.
            private var lastKeyboardHeight = 0

            override fun onLayoutChange(
                view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                val keyboardHeight = KeyboardUtils.getKeyboardHeight(this@BottomDialog)
                val rect = Rect()
                dialogContainer.getLocalVisibleRect(rect)
                Logger.i(
                    tag,
                    "${this@BottomDialog}, $view onLayoutChange, rect $rect, ${dialogContainer.height} keyboardHeight $keyboardHeight"
                )
                // Acts only when the keyboard height differs from the last one handled and the
                // container is partly clipped, its visible rect shorter than its full height.
                // Example: the keyboard goes from 0 to 800 px while a 600 px container shows only
                // 300 px, so the bottom padding and lastKeyboardHeight both become 800.
                if (keyboardHeight != lastKeyboardHeight && dialogContainer.height != rect.height()) {
                    lastKeyboardHeight = keyboardHeight
                    if (keyboardHeight > 0) {
                        // 推动 dialog 到键盘上方
                        window?.decorView?.apply {
                            setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, keyboardHeight)
                            requestLayout()
                        }
                    } else {
                        window?.decorView?.apply {
                            setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, 0)
                            requestLayout()
                        }
                    }
                }
            }
        }

    override fun onShow(di: DialogInterface?) {
        super.onShow(di)
        // FULL_HEIGHT and FULL_SCREEN windows never get the listener, so they are never padded for
        // the keyboard.
        if (windowMode == WindowMode.FULL_WIDTH || windowMode == WindowMode.WRAP) {
            window?.decorView?.addOnLayoutChangeListener(layoutChangeListener2)
        }
    }

    open class BottomDialogParams {
        var layoutParams: FrameLayout.LayoutParams? = null
        var customView: View? = null
        var layoutRes: Int = 0
        var background: Drawable? = null
        var windowMode: WindowMode = WindowMode.FULL_WIDTH
        var windowAnimations: Int = DialogStyles.paramsWindowAnimation
        // 对话框圆角: 0, 1：左上右上，2, 3：右下左下
        var corners: Array<Float> = arrayOf(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 0f, 0f)

        /**
         * Each argument defaults to the current value, so setCorners(rb = 8f) changes only the
         * bottom-right radius. It writes into the existing array, which also updates any dialog
         * that applyParams already handed this array.
         */
        fun setCorners(
            lt: Float = corners[0],
            rt: Float = corners[1],
            rb: Float = corners[2],
            lb: Float = corners[3]
        ): BottomDialogParams {
            corners[0] = lt
            corners[1] = rt
            corners[2] = rb
            corners[3] = lb
            return this
        }
    }
}
