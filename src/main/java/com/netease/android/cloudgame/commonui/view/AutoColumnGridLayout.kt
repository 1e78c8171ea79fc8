/*
 * Extends GridLayout so that, after the normal measure, every visible child gets an equal share of
 * the inner width with columnSpace left between columns. columnSpace comes from a styled attribute
 * and defaults to 0. The widths are written into layout params rather than re-measured.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import commonui.AvatarViewAttrs
import logging.Logger

/**
 * 使各item宽度相等
 */
open class AutoColumnGridLayout(
    context: Context, attrs: AttributeSet?, defStyle: Int
) : GridLayout(context, attrs, defStyle) {
    private val TAG = "AutoColumnGridLayout"
    private var columnSpace: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Only attributes actually set are visited, so columnSpace stays 0 when it is absent. The
        // dimension is truncated to whole pixels.
        val ta = context.obtainStyledAttributes(attrs, AvatarViewAttrs.autoColumnGridLayout, defStyle, 0)
        val count = ta.indexCount
        for (i in 0 until count) {
            val attr = ta.getIndex(i)
            when (attr) {
                AvatarViewAttrs.columnSpace -> {
                    columnSpace = ta.getDimension(attr, 0f).toInt()
                }
            }
        }
        ta.recycle()
    }

    /**
     * super.onMeasure has already measured the children, so the new lp.width values take effect on
     * a later measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth - paddingLeft - paddingRight
        if (columnCount > 0) {
            val totalWidth = width - (columnCount - 1) * columnSpace
            Logger.info(TAG, "columnCount $columnCount, columnSpace $columnSpace, totalWidth $totalWidth")
            for (i in 0 until childCount) {
                if (getChildAt(i).visibility == View.GONE) {
                    continue
                }
                val lp = getChildAt(i).layoutParams as GridLayout.LayoutParams
                // E.g. inner width 1000, 3 columns and space 20 give totalWidth 960 and 320 per
                // child. The integer division truncates, and the float multiply does not change
                // that.
                lp.width = (totalWidth / columnCount * 1.0f).toInt()
                // Decided by raw child index, counting GONE children too, so only children 0 to
                // columnCount-2 receive the gap.
                lp.rightMargin = if (i < columnCount - 1) {
                    columnSpace
                } else {
                    0
                }
            }
        }
    }
}
