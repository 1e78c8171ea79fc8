/*
 * An image view that switches between an on and an off drawable, read from XML or from setters. A
 * debounced click flips the state when autoSwitch is on and passes the old and new values to the
 * listener in either case. setIsOn shows the drawable chosen by getCurrentSrc, which a subclass
 * can override.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/**
 * 可切换的ImageView
 */
open class SwitchImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * 切换监听
     */
    interface OnSwitchChangeListener {

        /**
         *  切换
         */
        fun onSwitchChange(view: View, oldValue: Boolean, newValue: Boolean)
    }

    /**
     * Passes 0 as defStyleAttr, so no theme default style applies to views inflated with this
     * constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var onSwitchChangeListener: OnSwitchChangeListener? = null

    private var onSrc: Drawable? = null
    private var offSrc: Drawable? = null
    private var isOn = false
    private var autoSwitch = true

    init {
        val ta = context.obtainStyledAttributes(attrs,
                R.styleable.SwitchImageView,
                defStyleAttr,
                0)
        ta.indexCount.let {
            for (i in 0 until it) {
                val index = ta.getIndex(i)
                when (index) {
                    R.styleable.AvatarViewAttrs_switchImageViewOnSrc -> {
                        onSrc = ta.getDrawable(index)
                    }
                    R.styleable.AvatarViewAttrs_switchImageViewOffSrc -> {
                        offSrc = ta.getDrawable(index)
                    }
                    R.styleable.AvatarViewAttrs_switchImageViewIsOn -> {
                        isOn = ta.getBoolean(index, false)
                    }
                    R.styleable.AvatarViewAttrs_switchImageViewAutoSwitch -> {
                        autoSwitch = ta.getBoolean(index, true)
                    }
                }
            }
        }
        ta.recycle()

        // The click handler is installed only if the view is clickable at construction time.
        if (isClickable) {
            setDebouncedClickListener {
                val oldValue = isOn
                val newValue = !oldValue
                if (autoSwitch) {
                    setIsOn(newValue)
                }
                onSwitchChangeListener?.onSwitchChange(it, oldValue, newValue)
            }
        }
        // Applies the initial state so the matching drawable shows right after inflation.
        setIsOn(isOn)
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener) {
        onSwitchChangeListener = listener
    }

    fun isOn() = isOn

    fun setAutoSwitch(autoSwitch: Boolean) {
        this.autoSwitch = autoSwitch
    }

    fun setIsOn(b: Boolean) {
        isOn = b
        // A null drawable for the state leaves the previous image showing, e.g. turning on with no
        // onSrc keeps the off image.
        getCurrentSrc()?.let { setImageDrawable(it) }
    }

    open fun getCurrentSrc() = if (isOn) onSrc else offSrc

    /**
     * Resource overload that sits beside the protected setOnSrc(Drawable?); like the other setters
     * it only stores the drawable, which appears on the next setIsOn.
     */
    fun setOnSrc(@DrawableRes onSrc: Int) = setOnSrcDrawable(onSrc.getDrawableById())

    fun setOnSrcDrawable(onSrc: Drawable?) {
        this.onSrc = onSrc
    }

    protected fun getOnSrc() = onSrc

    protected fun setOnSrc(onDrawable: Drawable?) {
        this.onSrc = onDrawable
    }

    fun setOffSrc(@DrawableRes offSrc: Int) = setOffSrcDrawable(offSrc.getDrawableById())

    fun setOffSrcDrawable(offSrc: Drawable?) {
        this.offSrc = offSrc
    }

    protected fun getOffSrc() = offSrc

    protected fun setOffSrc(offSrc: Drawable?) {
        this.offSrc = offSrc
    }
}
