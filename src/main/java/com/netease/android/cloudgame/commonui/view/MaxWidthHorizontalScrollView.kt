/*
 * Caps the measured width of a horizontal scroll view at maxWidth by rewriting the width spec
 * before normal measuring; the default -1 leaves measuring unchanged.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import kotlin.math.min

class MaxWidthHorizontalScrollView(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.scrollViewStyle)
    : HorizontalScrollView(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.scrollViewStyle)

    var maxWidth:Int = -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxWidth > -1) {
            val specSize = MeasureSpec.getSize(widthMeasureSpec)
            val specMode = MeasureSpec.getMode(widthMeasureSpec)
            // EXACTLY and AT_MOST keep their mode but take the smaller of parent size and
            // maxWidth, e.g. AT_MOST 800 with maxWidth 500 becomes AT_MOST 500; UNSPECIFIED
            // becomes AT_MOST maxWidth.
            val desiredSpec = when(specMode) {
                MeasureSpec.EXACTLY -> MeasureSpec.makeMeasureSpec(min(specSize, maxWidth), MeasureSpec.EXACTLY)
                MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(min(specSize, maxWidth), MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            }
            super.onMeasure(desiredSpec, heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
