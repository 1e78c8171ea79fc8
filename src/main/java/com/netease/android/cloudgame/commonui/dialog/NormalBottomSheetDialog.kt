/*
 * Shows a material bottom sheet with the same container, corner and background options as the
 * plain bottom dialog, and also acts as a LifecycleOwner for each showing. The dialog registers
 * itself as the framework's dismiss and cancel listener. The public setters only store callers'
 * listeners, which it forwards, and show events pass through a wrapper set in onCreate. Settings
 * come from applyParams before onCreate, which configures the BottomSheetBehavior, inflates the
 * shell and fills dialogContainer. onDismiss moves the lifecycle to DESTROYED, and onStart builds
 * a fresh RESUMED registry when the dialog is shown again.
 */
package com.netease.android.cloudgame.commonui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.netease.android.cloudgame.commonui.view.FlexibleRoundCornerLinearLayout
import com.netease.android.cloudgame.utils.dpToPx
import commonui.DialogStyles
import commonui.LayoutIds
import commonui.ViewIds
import logging.Logger

open class NormalBottomSheetDialog(behavior: Activity) :
    BottomSheetDialog(behavior, DialogStyles.bottomDialogTheme),
    DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, LifecycleOwner {

    private var showListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null
    private lateinit var lifecycleRegistry: LifecycleRegistry
    /**
     * Added to the behavior only in onCreate, so it must be set before the first show to be
     * registered.
     */
    var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    protected var customView: View? = null
    protected var customLayoutParams: FrameLayout.LayoutParams? = null
    protected var layoutRes = 0
    private var background: Drawable? = null

    private val tag: String = "NormalBottomSheetDialog"

    private var windowMode: BaseDialog.WindowMode = BaseDialog.WindowMode.FULL_WIDTH
    protected var state: Int = BottomSheetBehavior.STATE_EXPANDED
    protected var maxWidth: Int = -1
    /**
     * Fraction of the parent height used for the half-expanded state, which the behavior uses only
     * when fitToContents is false; with 0.5 and a 2000 px parent, the sheet then shows 1000 px.
     */
    protected var halfExpandedRatio: Float = 0.5f
    protected var fitToContents: Boolean = false

    /*
     * 容器相关
     */
    protected lateinit var dialogContainer: FlexibleRoundCornerLinearLayout


    // 对话框圆角: 0, 1：左上右上，2, 3：右下左下
    private var corners: Array<Float> =
        arrayOf(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 0f, 0f)

    /**
     * Registering this object through the super setters routes the framework callbacks to
     * onDismiss and onCancel below; the overridden public setters never replace it.
     */
    init {
        super.setOnDismissListener(this)
        super.setOnCancelListener(this)
    }

    /**
     * Backed by the lateinit registry, so reading it before onCreate throws
     * UninitializedPropertyAccessException, and after a reshow it returns a different registry
     * object.
     */
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Forwards to the caller's cancel listener, if one is set; the framework dismisses after
     * cancelling, so onDismiss follows.
     */
    override fun onCancel(di: DialogInterface?) {
        Logger.i(tag, "$this, onCancel")
        cancelListener?.onCancel(di)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(bundle: Bundle?) {
        // Built before super.onCreate, whose saved state restore reads the lifecycle.
        lifecycleRegistry = LifecycleRegistry(this)
        super.onCreate(bundle)
        // Set straight to RESUMED, so observers added later receive the create, start and resume
        // events in turn.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        behavior.state = state
        behavior.isFitToContents = fitToContents
        // Not hideable, so dragging the sheet down cannot hide it.
        behavior.isHideable = false
        behavior.maxWidth = maxWidth
        behavior.setHalfExpandedRatio(halfExpandedRatio)
        bottomSheetCallback?.let { behavior.addBottomSheetCallback(it) }

        when (windowMode) {
            BaseDialog.WindowMode.FULL_WIDTH -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomSheetDialogLayout, null),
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
            BaseDialog.WindowMode.FULL_HEIGHT -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomSheetDialogLayout, null),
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
            BaseDialog.WindowMode.FULL_SCREEN -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomSheetDialogLayout, null),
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
            BaseDialog.WindowMode.WRAP -> {
                setContentView(
                    View.inflate(context, LayoutIds.bottomSheetDialogLayout, null),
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
        // design_bottom_sheet is the material frame that hosts the content; its coordinator params
        // are set to MATCH_PARENT both ways after setContentView, whatever windowMode was chosen.
        val coordinatorWrapper: View = findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
        val layoutParams: CoordinatorLayout.LayoutParams = coordinatorWrapper.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        coordinatorWrapper.layoutParams = layoutParams
        dialogContainer = findViewById<FlexibleRoundCornerLinearLayout>(ViewIds.dialogContainer)!!

        // Same rule as the plain bottom dialog: customView wins over layoutRes, and without
        // customLayoutParams it gets LinearLayout params that fill the width and wrap the height.
        customView?.let {
            dialogContainer.addView(
                it, customLayoutParams
                    ?: LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            )
        } ?: run {
            if (layoutRes != 0) {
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
        background?.let { dialogContainer.background = it }
        // The wrapper reads showListener at show time, so a listener set after onCreate is still
        // called.
        super.setOnShowListener { di -> showListener?.onShow(di) }
    }

    /**
     * onStart runs on each show while onCreate runs only once, so after a dismiss the destroyed
     * registry is swapped for a new RESUMED one; observers from the earlier showing are not
     * carried over and must be added again.
     */
    override fun onStart() {
        super.onStart()
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    /**
     * The caller's listener runs while the lifecycle is still RESUMED, and observers see DESTROYED
     * only afterwards.
     */
    override fun onDismiss(di: DialogInterface?) {
        Logger.i(tag, "$this, onDismiss")
        dismissListener?.onDismiss(di)
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Copies the params fields for onCreate to read and returns this for chaining; corners is
     * shared rather than copied.
     */
    fun applyParams(bottomSheetParams: NormalBottomSheetParams): NormalBottomSheetDialog {
        windowMode = bottomSheetParams.windowMode
        customLayoutParams = bottomSheetParams.layoutParams
        customView = bottomSheetParams.customView
        layoutRes = bottomSheetParams.layoutRes
        background = bottomSheetParams.background
        corners = bottomSheetParams.corners
        state = bottomSheetParams.state
        maxWidth = bottomSheetParams.maxWidth
        halfExpandedRatio = bottomSheetParams.halfExpandedRatio
        fitToContents = bottomSheetParams.fitToContents
        return this
    }

    open class NormalBottomSheetParams {
        var customView: View? = null
        var layoutParams: FrameLayout.LayoutParams? = null
        var layoutRes: Int = 0
        var windowMode: BaseDialog.WindowMode = BaseDialog.WindowMode.FULL_WIDTH
        var background: Drawable? = null
        // 对话框圆角: 0, 1：左上右上，2, 3：右下左下
        var corners: Array<Float> = arrayOf(4.dpToPx().toFloat(), 4.dpToPx().toFloat(), 0f, 0f)
        var state: Int = BottomSheetBehavior.STATE_EXPANDED
        var maxWidth: Int = -1
        var halfExpandedRatio: Float = 0.5f
        var fitToContents = false
    }

    /**
     * Final, so subclasses cannot bypass the forwarding; the wrapper set in onCreate calls the
     * stored listener on each show.
     */
    final override fun setOnShowListener(showListener: DialogInterface.OnShowListener?) {
        this.showListener = showListener
    }

    /**
     * Stores the caller's listener instead of replacing this dialog's own, so the lifecycle still
     * reaches DESTROYED on every dismiss.
     */
    final override fun setOnDismissListener(dismissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dismissListener
    }

    final override fun setOnCancelListener(cancelListener: DialogInterface.OnCancelListener?) {
        this.cancelListener = cancelListener
    }
}
