package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.LinearLayout

/** A linear layout whose four corners have their own radii; its drawing, children included, is clipped to them. */
class FlexibleRoundCornerLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /** Radii in px: top-left, top-right, bottom-right, bottom-left. */
    private val cornerRadii = FloatArray(4)
    private val clipPath = Path()

    init {
        // Otherwise the ViewGroup skips draw() when it has no background, and nothing is clipped.
        setWillNotDraw(false)
    }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        cornerRadii[0] = topLeft
        cornerRadii[1] = topRight
        cornerRadii[2] = bottomRight
        cornerRadii[3] = bottomLeft
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        clipPath.reset()
        val r = cornerRadii
        clipPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            floatArrayOf(r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]),
            Path.Direction.CW
        )
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restoreToCount(save)
    }
}
