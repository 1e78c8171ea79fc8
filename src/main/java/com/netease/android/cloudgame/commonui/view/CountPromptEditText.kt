/*
 * Draws a "typed/max" character counter over an EditText whose limit comes from android:maxLength.
 * The init block reads the custom attributes into the paint and fields before applyMaxLengthAttrs
 * runs, because the counter width is measured with that paint and the padding depends on
 * promptMode. In mode 0 the counter sits at the right of the line and right padding is reserved
 * for it; in mode 1 it sits at the bottom and extra bottom padding is added. With showOnlyOnFocus
 * in mode 0, focus changes both hide the counter and give back its padding.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.netease.android.cloudgame.utils.dpToPixelSize
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColorValue
import com.netease.android.cloudgame.utils.spToPx
import resource.AvatarViewAttrs
import resource.ColorRes

class CountPromptEditText(
    context: Context, attributeSet: AttributeSet?, defStyle: Int
) : AppCompatEditText(context, attributeSet, defStyle) {
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    companion object

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * One FontMetrics object is filled on each draw, so no new object is made per frame.
     */
    private val fontMetrics by lazy { Paint.FontMetrics() }

    /**
     * Width reserved on the right for the counter in mode 0; stays 0 when there is no maxLength.
     */
    private var countWidth: Int = 0
    /**
     * Right padding as it was before the counter space was added, so updatePadding can add or drop
     * that space without stacking it.
     */
    private var paddingRightBase: Int = 0

    /**
     * Read on every draw; -1 means no limit and no counter.
     */
    var maxLength = -1

    // 0: count drawn at the end of the line, 1: count drawn below the text, 2: count not drawn
    private var promptMode = 0

    private var promptEndMargin = 0
    private var showOnlyOnFocus = false
    /**
     * Needs promptMode and the prompt text size already set, so it is called at the end of init.
     */
    private fun applyMaxLengthAttrs(context: Context, attributeSet: AttributeSet?) {
        val a = context.obtainStyledAttributes(attributeSet, intArrayOf(android.R.attr.maxLength))
        // Reads android:maxLength; if the attribute is absent the value is -1 and nothing below
        // runs.
        maxLength = a.getInt(0, -1)
        a.recycle()
        if (maxLength > -1) {
            val max = maxLength
            val count = "$max"
            // Measured on the widest label, e.g. max 100 gives "100/100", plus 5dp of spacing.
            countWidth =
                (paint.measureText(count + "/" + max) + 5.dpToPx().toFloat()).toInt()
            paddingRightBase = paddingRight
            when (promptMode) {
                2 -> setPadding(
                    paddingLeft, paddingTop, paddingRight, paddingBottom
                )

                // Makes room under the text for the counter line.
                1 -> setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    paddingBottom + 17.dpToPx()
                )

                else -> updatePadding()
            }
        }
    }

    /**
     * Adds the counter width to the right padding unless the counter is meant to show only with
     * focus and the view has none.
     */
    private fun updatePadding() {
        setPadding(
            paddingLeft,
            paddingTop,
            if (!showOnlyOnFocus || hasFocus()) paddingRightBase + countWidth else paddingRightBase,
            paddingBottom
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (promptMode == 2) {
            return
        }
        // Mode 0 hides the counter without focus when showOnlyOnFocus is set; mode 1 always draws
        // it.
        if (promptMode == 0 && showOnlyOnFocus && !hasFocus()) {
            return
        }
        if (maxLength > -1) {
            val text = "${text?.length ?: 0}/$maxLength"
            val textY: Float
            paint.getFontMetrics(fontMetrics)
            if (promptMode == 1) {
                // Mode 1: the baseline is one line height above the visible bottom edge; scrollY
                // keeps it fixed while the text scrolls.
                textY =
                    (scrollY + height).toFloat() - (fontMetrics.bottom - fontMetrics.top)
            } else {
                // Mode 0: centers the text box vertically, e.g. top -14 and bottom 4 give a
                // baseline at the center plus 9 minus 4, that is 5px below it.
                textY = (scrollY + height / 2).toFloat() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
            }
            // With right-aligned paint, the counter ends promptEndMargin from the visible right
            // edge; scrollX keeps it fixed while the text scrolls sideways.
            val textX = scrollX + width - promptEndMargin
            canvas.drawText(text, textX.toFloat(), textY, paint)
        }
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (promptMode == 0 && showOnlyOnFocus) {
            // Only mode 0 with showOnlyOnFocus reserves padding by focus; the update is posted and
            // reads hasFocus when it runs.
            post { updatePadding() }
        }
    }

    init {
        val a = context.obtainStyledAttributes(
            attributeSet, AvatarViewAttrs.CountPromptEditText, defStyle, 0
        )
        try {
            promptMode = a.getInt(
                AvatarViewAttrs.CountPromptEditText_promptMode, 0
            )
            val textSize = a.getDimension(
                AvatarViewAttrs.CountPromptEditText_promptTextSize, 12.spToPx(context).toFloat()
            )
            val textColor = a.getColor(
                AvatarViewAttrs.CountPromptEditText_promptTextColor,
                getColorValue(ColorRes.count_prompt_text)
            )
            promptEndMargin = a.getDimensionPixelSize(
                AvatarViewAttrs.CountPromptEditText_promptEndMargin, 16.dpToPixelSize(context)
            )
            showOnlyOnFocus = a.getBoolean(
                AvatarViewAttrs.CountPromptEditText_showOnlyOnFocus, false
            )
            // Set before applyMaxLengthAttrs so the counter width is measured at the prompt text
            // size, 12sp by default.
            paint.textSize = textSize
            paint.color = textColor
        } finally {
            a.recycle()
        }
        paint.textAlign = Paint.Align.RIGHT
        applyMaxLengthAttrs(context, attributeSet)
    }
}
