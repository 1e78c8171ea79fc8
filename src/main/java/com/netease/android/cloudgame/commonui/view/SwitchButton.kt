/*
 * A button that toggles between an on and an off state, each with its own background, text and
 * text colour taken from XML attributes or setters. setIsOn applies the look for the current
 * state. A debounced click flips the state when autoSwitch is on and reports the old and new
 * values to the listener in either case. Background setters only store the drawable, which shows
 * at the next setIsOn, while text setters also update the shown text when their state is active.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton

import com.netease.android.cloudgame.utils.getDrawableById
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

open class SwitchButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : AppCompatButton(context, attrs, R.attr.switchButtonStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.switchButtonStyle)

    private var onSwitchChangeListener: OnSwitchChangeListener? = null

    /**
     * An empty value counts as unset, and init then falls back to the button's text at
     * construction.
     */
    private var onText: String? = ""
    private var offText: String? = ""
    private var isOn: Boolean = false
    private var autoSwitch = true

    private var onBackground: Drawable? = null
    private var offBackground: Drawable? = null
    /**
     * A null colour falls back to whatever text colour is current when the state is applied.
     */
    private var onTextColor: Int? = null
    private var offTextColor: Int? = null

    init {
        val ta = context.obtainStyledAttributes(attrs,
                R.styleable.SwitchButton,
                defStyleAttr,
                0)
        ta.indexCount.let {
            for (i in 0 until it) {
                val index = ta.getIndex(i)
                when(index) {
                    R.styleable.AvatarViewAttrs_switchButtonOnBg -> {
                        // A missing drawable falls back to the background already set by the
                        // style.
                        onBackground = ta.getDrawable(index) ?: background
                    }
                    R.styleable.AvatarViewAttrs_switchButtonOffBg -> {
                        offBackground = ta.getDrawable(index) ?: background
                    }
                    R.styleable.AvatarViewAttrs_switchButtonOnText -> {
                        onText = ta.getString(index)
                    }
                    R.styleable.AvatarViewAttrs_switchButtonOffText -> {
                        offText = ta.getString(index)
                    }
                    R.styleable.AvatarViewAttrs_switchButtonOnTextColor -> {
                        onTextColor = ta.getColor(index, currentTextColor)
                    }
                    R.styleable.AvatarViewAttrs_switchButtonOffTextColor -> {
                        offTextColor = ta.getColor(index, currentTextColor)
                    }
                    R.styleable.AvatarViewAttrs_switchButtonIsOn -> {
                        isOn = ta.getBoolean(index, false)
                    }
                    R.styleable.AvatarViewAttrs_switchButtonAutoSwitch -> {
                        autoSwitch = ta.getBoolean(index, true)
                    }
                }
            }
        }
        ta.recycle()

        if (TextUtils.isEmpty(onText)) {
            onText = text.toString()
        }
        if (TextUtils.isEmpty(offText)) {
            offText = text.toString()
        }
        // The click handler is installed only if the view is clickable at construction time, so a
        // later setClickable(true) does not add it.
        if (isClickable) {
            setDebouncedClickListener {
                val oldValue = isOn
                val newValue = !oldValue
                if (autoSwitch) {
                    // This goes through the open setChecked, so an override in a subclass also
                    // sees clicks.
                    setChecked(newValue)
                }
                // The listener hears of the requested change even when autoSwitch is off and the
                // state stayed the same.
                onSwitchChangeListener?.onSwitchChange(it, oldValue, newValue)
            }
        }
        // Applies the initial state; without it the view would keep the style's background and
        // text until the first toggle.
        setIsOn(isOn)
    }

    fun isOn() = isOn

    open fun setChecked(checked: Boolean) {
        setIsOn(checked)
    }

    fun setAutoSwitch(autoSwitch: Boolean) {
        this.autoSwitch = autoSwitch
    }

    fun setIsOn(b: Boolean) {
        isOn = b
        background = if (isOn) onBackground else offBackground
        text = if (isOn) onText else offText
        // With no colour set for a state the current colour stays, e.g. switching on with
        // onTextColor null leaves the off colour showing.
        setTextColor(if (isOn) (onTextColor ?: currentTextColor) else (offTextColor
                ?: currentTextColor))
    }

    fun setOffBg(offDrawable: Drawable?) {
        offBackground = offDrawable
    }

    fun setOffBg(@DrawableRes offDrawable: Int) {
        offBackground = offDrawable.getDrawableById()
    }

    fun setOnBg(onDrawable: Drawable?) {
        onBackground = onDrawable
    }

    fun setOnBg(@DrawableRes onDrawable: Int) {
        onBackground = onDrawable.getDrawableById()
    }

    fun setOffText(offText: String) {
        this.offText = offText
        if (!isOn) {
            setText(offText)
        }
    }

    fun setOffText(@StringRes offText: Int) {
        this.offText = offText.getResString()
        if (!isOn) {
            setText(this.offText)
        }
    }

    fun setOnText(onText: String) {
        this.onText = onText
        if (isOn) {
            setText(onText)
        }
    }

    fun setOnText(@StringRes onText: Int) {
        this.onText = onText.getResString()
        if (isOn) {
            setText(this.onText)
        }
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener) {
        onSwitchChangeListener = listener
    }

    fun interface OnSwitchChangeListener {
        fun onSwitchChange(view: View, oldValue: Boolean, newValue: Boolean)
    }
}
