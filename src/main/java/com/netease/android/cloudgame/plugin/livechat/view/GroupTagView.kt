/*
 * Shows a tag chip made of an icon and a name, whose icon, background and text color all follow
 * the view's selected state. The setters build StateListDrawable and ColorStateList pairs keyed on
 * state_selected, so callers only flip isSelected to restyle the chip. setIconWithDefault puts a
 * network image in the selected state once the image has loaded.
 */
package com.netease.android.cloudgame.plugin.livechat.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.utils.getDrawableCompat

class GroupTagView : ConstraintLayout {
    private lateinit var iconView: ImageView
    private lateinit var tagNameView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(LiveChatLayouts.GROUP_TAG_VIEW, this, true)
        iconView = findViewById<ImageView>(LiveChatIds.TAG_ICON)!!
        tagNameView = findViewById<TextView>(LiveChatIds.TAG_NAME)!!
    }

    fun setIconStates(@DrawableRes unselectedIcon: Int, @DrawableRes selectedIcon: Int) {
        val drawable = StateListDrawable()
        // The negative state entry matches whenever state_selected is absent, so the unselected
        // drawable covers every non-selected state.
        drawable.addState(intArrayOf(-android.R.attr.state_selected), getDrawableCompat(unselectedIcon))
        drawable.addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(selectedIcon))
        iconView.setImageDrawable(drawable)
    }

    /**
     * A null or empty url uses the default icon for both states. Otherwise the default shows when
     * unselected and the loaded image when selected, and that pair is built inside the load
     * callback.
     */
    fun setIconWithDefault(@DrawableRes defaultIcon: Int, url: String?) {
        if (url.isNullOrEmpty()) {
            setIconStates(defaultIcon, defaultIcon)
            return
        }
        ImageLoader.preloader
            .loadImage(context, iconView, url) {
                val drawable = StateListDrawable()
                drawable.addState(intArrayOf(-android.R.attr.state_selected), getDrawableCompat(defaultIcon))
                drawable.addState(intArrayOf(android.R.attr.state_selected), it)
                this@GroupTagView.iconView.setImageDrawable(drawable)
            }
    }

    /**
     * Changes width and height in the icon's existing layout params and assigns them back so that
     * a new layout is requested.
     */
    fun setIconSize(width: Int, height: Int) {
        val layoutParams = iconView.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        iconView.layoutParams = layoutParams
    }

    fun setBackgroundStates(@DrawableRes unselectedBg: Int, @DrawableRes selectedBg: Int) {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(-android.R.attr.state_selected), getDrawableCompat(unselectedBg))
        drawable.addState(intArrayOf(android.R.attr.state_selected), getDrawableCompat(selectedBg))
        setBackgroundDrawable(drawable)
    }

    /**
     * The order of states and colors must match: index 0 is the unselected color and index 1 the
     * selected one.
     */
    fun setTextColors(@ColorInt unselectedColor: Int, @ColorInt selectedColor: Int) {
        val states = arrayOf(intArrayOf(-android.R.attr.state_selected), intArrayOf(android.R.attr.state_selected))
        val colors = intArrayOf(unselectedColor, selectedColor)
        val csl = ColorStateList(states, colors)
        tagNameView.setTextColor(csl)
    }

    /**
     * The displayed text is the key stored in the parent's minor-tag list, so renaming a chip
     * changes which entry it toggles.
     */
    fun getTagName() = tagNameView.text.toString()

    fun setIcon(url: String?) {
        ImageLoader.load(context, iconView, url)
    }

    fun setIcon(@DrawableRes resId: Int) {
        iconView.setImageDrawable(getDrawableCompat(resId))
    }

    fun setTagName(name: String?) {
        this.tagNameView.text = name
    }

    fun setTextSizeUnit(unit: Int, size: Float) {
        tagNameView.setTextSize(unit, size)
    }

    fun setTextColor(@ColorInt color: Int) {
        tagNameView.setTextColor(color)
    }
}
