/*
 * Builds a vertical, centered state view from ItemRowBinding with an icon and three text views,
 * filled at first from XML attributes. The setters can then change the content and return the view
 * itself, so calls can be chained. The view the code treats as the button is binding.title, which
 * gets rounded corners and the click listener.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.common.ItemRowBinding
import resource.AvatarViewAttrs

class CommonStateView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Inflates the row layout straight into this LinearLayout, so the bound views become its
     * children.
     */
    private val binding = ItemRowBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // With no attributes the view was built from code, so it gets full width, wrap-content
        // height and 40dp of padding above and below.
        if (attrs == null) {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(0, 40.dpToPx(), 0, 40.dpToPx())
        }
        // Reads the icon, detail, subtitle and title values from XML; with null attrs it falls
        // back to the theme or default values.
        val a = context.obtainStyledAttributes(attrs, AvatarViewAttrs.CommonStateView)
        val icon = a.getDrawable(AvatarViewAttrs.CommonStateView_icon)
        val detail = a.getString(AvatarViewAttrs.CommonStateView_detail)
        val subTitle = a.getString(AvatarViewAttrs.CommonStateView_subtitle)
        val title = a.getString(AvatarViewAttrs.CommonStateView_title)
        a.recycle()
        binding.icon.setImageDrawable(icon)
        binding.detail.setTextOrHide(detail)
        binding.subtitle.setTextOrHide(subTitle)
        binding.title.setTextOrHide(title)
        // The title view doubles as the button, so it is given a 20dp corner radius.
        binding.title.setCornerRadius(20.dpToPx().toFloat())
    }

    fun setImageRes(@DrawableRes res: Int) = apply { binding.icon.setImageResource(res) }

    fun setTitleRes(@StringRes res: Int) = setTitleText(res.getResString())

    /**
     * Writes into the detail view, not the title view, which this class treats as the button.
     */
    fun setTitleText(text: CharSequence) =
        apply { binding.detail.setTextOrHide(text) }

    fun setDescriptionRes(@StringRes res: Int) = setDescriptionText(res.getResString())

    /**
     * Writes into the subtitle view.
     */
    fun setDescriptionText(text: CharSequence) =
        apply { binding.subtitle.setTextOrHide(text) }

    fun setButtonRes(@StringRes res: Int, listener: ((View) -> Unit)?) =
        setButtonText(res.getResString(), listener)

    /**
     * Sets the label on the title view and replaces its click listener in one chained call.
     */
    fun setButtonText(text: CharSequence, listener: ((View) -> Unit)?) = apply {
        binding.title.setTextOrHide(text)
        setButtonClickListener(listener)
    }

    fun setButtonClickListener(l: ((View) -> Unit)?) = apply {
        binding.title.apply {
            // A null listener removes any click handling; otherwise clicks go through the
            // debounced listener.
            if (l == null) setOnClickListener(null)
            else setDebouncedClickListener(l)
        }
    }
}
