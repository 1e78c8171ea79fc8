/*
 * A FrameLayout that masks its corners into rounded ones. Content is rendered into a saved layer,
 * and the pixels between the view rectangle and a rounded rectangle are then cut out with a
 * DST_OUT paint. Corner sizes come from per-corner XML attributes, a single radius, or a ratio of
 * the shorter side. The single radius is spread over all corners in onSizeChanged, so it wins over
 * setCornerRadii after any resize.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import res.AvatarViewAttrs

class FlexibleRoundCornerFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var bounds: RectF? = null
    /**
     * Indexed top-left, top-right, bottom-right, bottom-left, matching the clockwise radii pairs
     * given to addRoundRect.
     */
    private val cornerRadii = FloatArray(4)
    private val roundPath = Path()
    private val clipPath = Path()
    private lateinit var paint: Paint
    /**
     * Any pixel this mode paints over is removed from the destination layer.
     */
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    private var cornerRadius: Float = 0f
    /**
     * Turned into a radius in onSizeChanged; 0 means the ratio is not used.
     */
    private var cornerRadiusRatio: Float = 0f

    init {
        val a = context.obtainStyledAttributes(
            attrs, AvatarViewAttrs.roundCornerAttrs, defStyleAttr, 0
        )
        val n = a.indexCount
        // Looping over indexCount reads only attributes that appear in the XML or style.
        for (i in 0 until n) {
            val attr = a.getIndex(i)
            when (attr) {
                // Read in pixels and applied to all corners only once the size is known.
                AvatarViewAttrs.cornerRadius -> cornerRadius =
                    a.getDimension(attr, 0f)
                AvatarViewAttrs.cornerRadiusRatio -> cornerRadiusRatio = a.getFloat(attr, 0f)
                AvatarViewAttrs.topLeftRadius -> cornerRadii[0] = a.getDimension(attr, cornerRadii[0])
                AvatarViewAttrs.topRightRadius -> cornerRadii[1] = a.getDimension(attr, cornerRadii[1])
                AvatarViewAttrs.bottomRightRadius -> cornerRadii[2] = a.getDimension(attr, cornerRadii[2])
                AvatarViewAttrs.bottomLeftRadius -> cornerRadii[3] = a.getDimension(attr, cornerRadii[3])
            }
        }
        a.recycle()

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.xfermode = xfermode
        // Keeps the view on the path that calls draw(), so the mask is applied even with no
        // background.
        setWillNotDraw(false)
    }

    /**
     * 单位px（像素）
     */
    fun setCornerRadii(
        topLeftCorner: Float,
        topRightCorner: Float,
        bottomRightCorner: Float,
        bottomLeftCorner: Float
    ) {
        cornerRadii[0] = topLeftCorner
        cornerRadii[1] = topRightCorner
        cornerRadii[2] = bottomRightCorner
        cornerRadii[3] = bottomLeftCorner
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        // Skipping here also avoids calling saveLayer with an empty rectangle.
        if (width <= 0 || height <= 0) return
        // Children draw into this separate layer, so the later erase cannot touch pixels behind
        // this view.
        canvas.saveLayer(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            null,
            Canvas.ALL_SAVE_FLAG
        )
        super.draw(canvas)

        // With no rounding the layer is still restored, so saves and restores stay balanced.
        if (cornerRadii.all { it == 0f }) {
            canvas.restore()
            return
        }
        if (bounds == null) {
            canvas.restore()
            return
        }

        roundPath.reset()
        // Radii 10, 10, 0, 0 round only the top corners, since each value fills both its x and y
        // slots.
        roundPath.addRoundRect(
            bounds!!,
            floatArrayOf(
                cornerRadii[0], cornerRadii[0],
                cornerRadii[1], cornerRadii[1],
                cornerRadii[2], cornerRadii[2],
                cornerRadii[3], cornerRadii[3]
            ),
            Path.Direction.CW
        )
        clipPath.reset()
        clipPath.addRect(bounds!!, Path.Direction.CW)
        // What remains after DIFFERENCE is just the area outside the rounded shape inside the view
        // rectangle.
        clipPath.op(roundPath, Path.Op.DIFFERENCE)
        // The default opaque colour lets DST_OUT remove those corner pixels completely.
        canvas.drawPath(clipPath, paint)

        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Local coordinates from (0,0), since the canvas in draw is already translated to this
        // view.
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())

        clipPath.reset()
        clipPath.addRect(
            bounds!!,
            Path.Direction.CW
        )

        if (cornerRadiusRatio != 0f) {
            // For a 300x120 view with ratio 1: 120 * 1 / 2 = 60, a fully rounded end on the short
            // side.
            cornerRadius = Math.min(w, h) * cornerRadiusRatio / 2
        }
        // Resets all corners on each resize whenever a uniform radius exists, discarding any
        // per-corner values.
        if (cornerRadius != 0f) {
            for (i in 0 until 4) {
                cornerRadii[i] = cornerRadius
            }
        }
    }
}
