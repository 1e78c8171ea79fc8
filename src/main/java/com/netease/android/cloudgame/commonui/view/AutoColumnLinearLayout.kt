/*
 * Extends a horizontal LinearLayout so that, after the default measure, every visible child is
 * re-measured to exactly the same width with columnSpace between neighbours. The column count is
 * the number of non-GONE children, so hiding one widens the rest. The layout's own measured size
 * is left as super computed it.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import commonui.AvatarViewAttrs
import logging.Logger

/**
 * 使各item宽度相等
 */
open class AutoColumnLinearLayout(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : LinearLayout(context, attrs, defStyle) {
    private val TAG = "AutoColumnLinearLayout"
    private var columnSpace: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // The gap comes from linearLayoutColumnSpace and defaults to 0 when that attribute is
        // unset.
        val ta = context.obtainStyledAttributes(attrs, AvatarViewAttrs.autoColumnLinearLayout, defStyle, 0)
        val count = ta.indexCount
        for (i in 0 until count) {
            val attr = ta.getIndex(i)
            when (attr) {
                AvatarViewAttrs.linearLayoutColumnSpace -> {
                    columnSpace = ta.getDimension(attr, 0f).toInt()
                }
            }
        }
        // This is set after the superclass has read its attributes, so it overrides any
        // android:orientation.
        orientation = HORIZONTAL
        ta.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth - paddingLeft - paddingRight
        val column = children.count { it.visibility != GONE }
        if (column > 0) {
            val totalWidth = width - (column - 1) * columnSpace
            Logger.info(TAG, "visible childCount $column, columnSpace $columnSpace, totalWidth $totalWidth")
            var visibleIndex = 0
            (0 until childCount).forEach { i ->
                val child = getChildAt(i)
                if (child.visibility == GONE) {
                    return@forEach
                }
                val lp = child.layoutParams as LinearLayout.LayoutParams
                // E.g. inner width 1000, 4 visible children and space 16 give totalWidth 952 and
                // exactly 238 each. The height follows the parent spec less vertical padding and
                // margins, honouring lp.height.
                child.measure(MeasureSpec.makeMeasureSpec((totalWidth / column * 1.0f).toInt(), MeasureSpec.EXACTLY), getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom + lp.topMargin + lp.bottomMargin, lp.height))
                // Counts only visible children, so the last visible one gets no gap even when GONE
                // children follow it. The margin is read later, when LinearLayout positions the
                // children.
                lp.rightMargin = if (visibleIndex++ < column - 1) {
                    columnSpace
                } else {
                    0
                }
            }
        }
    }
}
