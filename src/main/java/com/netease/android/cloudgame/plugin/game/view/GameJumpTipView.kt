/*
 * Shows a compact tip chip with an icon, a time text, a divider and a name text in one of two size
 * styles. When a non-empty tag URL is given, it also shows an arrow and opens that URL on tap.
 * Each bind call first applies the whole style, then sets the content, the click behaviour and
 * finally the end padding. The children are inflated once and reused, so every bind overwrites
 * what the previous call set.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding5.MergeItemBinding
import app.ids.DrawableIds
import app.res2.ServiceLocator
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.isNotEmpty

class GameJumpTipView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Only smallStyleId selects the small style in bind and updatePadding; any other value,
     * including unknown ones, gets the large style.
     */
    object StyleId {
        val largeStyleId = 0
        val smallStyleId = 1
    }

    /**
     * Inflated with this view as parent, so the binding's views become direct children of this
     * layout and are kept across bind calls.
     */
    private val binding = MergeItemBinding.inflate(LayoutInflater.from(context), this)

    fun bind(
        styleId: Int,
        iconUrl: String?,
        timeText: String?,
        nameText: String?,
        tagUrl: String?,
        onClick: ((String) -> Unit)?
    ) {
        // The style must run before updatePadding because it resets all four paddings;
        // updatePadding then overrides only the end padding.
        if (styleId == StyleId.smallStyleId) {
            applySmallStyle()
        } else {
            applyLargeStyle()
        }

        ImageLoader.glideLoader.displayUrl(context, binding.iconImage, iconUrl)

        binding.timeText.text = timeText
        // The divider shows only when both texts are non-empty by the isNotEmpty helper; for
        // example, a time of "5m" with an empty name hides it.
        binding.divider.visibility =
            if (timeText.isNotEmpty() && nameText.isNotEmpty()) View.VISIBLE else View.GONE
        binding.nameText.text = nameText

        // The same tagUrl test drives the arrow, the click handling and the padding, so all three
        // always agree.
        if (tagUrl.isNullOrEmpty()) {
            binding.nameText.setDrawableRight(null)
        } else {
            binding.nameText.setDrawableRight(getDrawable2(DrawableIds.jumpTipArrow))
        }

        if (tagUrl.isNullOrEmpty()) {
            // In Android, setOnClickListener marks the view clickable even when passed null, so
            // clickable is reset afterwards to keep an empty tip from taking taps.
            binding.root.setOnClickListener(null)
            binding.root.isClickable = false
        } else {
            binding.root.setOnClickListener {
                // The link service is looked up at tap time; the optional callback then receives
                // the same URL that was opened.
                ServiceLocator.getService(IPluginLink::class.java).openLink(it.context, tagUrl)
                onClick?.invoke(tagUrl)
            }
        }

        updatePadding(styleId, !tagUrl.isNullOrEmpty())
    }

    // The end padding shrinks when the arrow drawable is shown
    private fun updatePadding(styleId: Int, hasArrow: Boolean) {
        // In each style the arrow takes 2dp from the end: small is 2dp with the arrow and 4dp
        // without, and large is 4dp with the arrow and 6dp without. Left, top and bottom stay as
        // the style set them.
        if (styleId == StyleId.smallStyleId) {
            if (hasArrow) {
                setPadding(paddingLeft, paddingTop, dpToPx(2), paddingBottom)
            } else {
                setPadding(paddingLeft, paddingTop, dpToPx(4), paddingBottom)
            }
        } else {
            if (hasArrow) {
                setPadding(paddingLeft, paddingTop, dpToPx(4), paddingBottom)
            } else {
                setPadding(paddingLeft, paddingTop, dpToPx(6), paddingBottom)
            }
        }
    }

    private fun applySmallStyle() {
        setBackgroundResource(DrawableIds.jumpTipSmallBackground)
        // The end value here is temporary, since bind always follows with updatePadding.
        setPadding(dpToPx(2), 0, dpToPx(4), 0)

        binding.iconImage.layoutParams.apply {
            width = dpToPx(12)
            height = dpToPx(12)
        }
        // Assigning the same params object back goes through setLayoutParams, which requests a new
        // layout; changing the fields alone would not.
        binding.iconImage.layoutParams = binding.iconImage.layoutParams

        binding.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
        (binding.timeText.layoutParams as LayoutParams).apply {
            marginStart = 0
        }
        binding.timeText.layoutParams = binding.timeText.layoutParams

        (binding.divider.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(1.5F)
        }
        binding.divider.layoutParams = binding.divider.layoutParams

        binding.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
        (binding.nameText.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(1.5F)
        }
        binding.nameText.layoutParams = binding.nameText.layoutParams
        binding.nameText.setRightSize(dpToPx(8), dpToPx(8))
    }

    /**
     * Mirrors applySmallStyle with larger values: a 14dp icon, 12sp text, 2dp margins and 3dp/6dp
     * horizontal padding.
     */
    private fun applyLargeStyle() {
        setBackgroundResource(DrawableIds.jumpTipLargeBackground)
        setPadding(dpToPx(3), 0, dpToPx(6), 0)

        binding.iconImage.layoutParams.apply {
            width = dpToPx(14)
            height = dpToPx(14)
        }
        binding.iconImage.layoutParams = binding.iconImage.layoutParams

        binding.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        (binding.timeText.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(2)
        }
        binding.timeText.layoutParams = binding.timeText.layoutParams

        (binding.divider.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(2F)
        }
        binding.divider.layoutParams = binding.divider.layoutParams

        binding.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
        (binding.nameText.layoutParams as LayoutParams).apply {
            marginStart = dpToPx(2F)
        }
        binding.nameText.layoutParams = binding.nameText.layoutParams
        binding.nameText.setRightSize(dpToPx(10), dpToPx(10))
    }
}
