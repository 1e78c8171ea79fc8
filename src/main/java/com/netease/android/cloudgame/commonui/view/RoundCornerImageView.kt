/*
 * Clips an image view to a rounded rectangle by giving it its own outline and turning on outline
 * clipping. The radius is either a fixed dimension or a ratio of half the shorter side, and the
 * ratio form is recomputed on every resize. The constructor reads both values from styled
 * attributes. onSizeChanged stores the bounds and refreshes the outline, and the inner provider
 * reads the current bounds and radius whenever the framework asks for the outline.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import res.AvatarViewAttrs

class RoundCornerImageView : AppCompatImageView {

    private val outlineProvider = OutlineProvider()
    private var cornerRadius: Float = 0f
    private var cornerRatio: Float = 0f
    /**
     * Null until the first size change, so before that getOutline leaves the outline untouched.
     */
    private var bounds: Rect? = null

    inner class OutlineProvider : ViewOutlineProvider() {

        override fun getOutline(view: View?, outline: Outline?) {
            bounds?.let {
                outline?.setRoundRect(it, cornerRadius)
            }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, AvatarViewAttrs.ROUND_CORNER_IMAGE_VIEW, defStyleAttr, 0)
        // indexCount covers only the attributes actually present, so any attribute left out keeps
        // its 0 default.
        for (i in 0 until a.indexCount) {
            val attr = a.getIndex(i)
            if (attr == AvatarViewAttrs.ROUND_CORNER_IMAGE_VIEW_CORNER_RADIUS) {
                cornerRadius = a.getDimension(attr, cornerRadius)
            } else if (attr == AvatarViewAttrs.ROUND_CORNER_IMAGE_VIEW_CORNER_RATIO) {
                cornerRatio = a.getFloat(attr, cornerRatio)
            }
        }
        a.recycle()
        // Without clipping, the rounded outline would not cut off the drawn image at the corners.
        clipToOutline = true
        setOutlineProvider(this.outlineProvider)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A non-zero ratio overrides any fixed radius. For example, a 100x60 view with ratio 0.5
        // gets 60 / 2 * 0.5 = 15, and ratio 1 makes the short sides fully round.
        if (cornerRatio != 0F) {
            val radius = minOf(w, h) / 2f
            cornerRadius = radius * cornerRatio
        }
        bounds = Rect(0, 0, w, h)
        // The bounds object is replaced on each resize, and invalidateOutline makes the provider
        // run again with the new values.
        invalidateOutline()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidateOutline()
    }

    fun setCornerRatio(ratio: Float) {
        // Does not refresh the outline, so a new ratio only takes effect at the next
        // onSizeChanged.
        cornerRatio = ratio
    }
}
