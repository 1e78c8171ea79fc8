package com.netease.android.cloudgame.commonui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.netease.android.cloudgame.utils.dpToPx

/**
 * A small popup with a description, shown above (TOP) or below (BOTTOM) the view it explains;
 * [widthDp] wide and moved [offsetX] pixels right of the view's left edge. A touch outside closes it.
 */
class CommonDescPopupWindow @JvmOverloads constructor(
    context: Context,
    private val orientation: Orientation,
    widthDp: Int = 200,
    private val offsetX: Int = 0
) : PopupWindow(context) {

    enum class Orientation { TOP, BOTTOM }

    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        textSize = 12f
        setPadding(8.dpToPx(), 6.dpToPx(), 8.dpToPx(), 6.dpToPx())
        setBackgroundColor(Color.argb(230, 40, 40, 40))
    }

    init {
        contentView = textView
        width = widthDp.dpToPx()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setDescription(text: CharSequence?) {
        textView.text = text
    }

    fun showAtAnchor(anchor: View) {
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val y = if (orientation == Orientation.TOP) -(anchor.height + textView.measuredHeight) else 0
        showAsDropDown(anchor, offsetX, y)
    }
}
