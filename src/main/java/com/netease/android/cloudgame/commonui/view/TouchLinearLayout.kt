/*
 * A rounded-corner LinearLayout that offers each touch event to an outside listener before normal
 * dispatch; when the listener returns true, the event counts as consumed and the children never
 * see it.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class TouchLinearLayout(context: Context, attrs: AttributeSet?, defStyle: Int) : RoundCornerLinearLayout(context, attrs, defStyle) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var onDispatchTouchEventListener: OnTouchListener? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val result = onDispatchTouchEventListener?.onTouch(this, ev)
        return if (result == true) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

}
