/*
 * Clips a LinearLayout and its children to a rounded rectangle through a custom outline provider,
 * with outline clipping on. The radius comes from a dimension attribute or, when a ratio is set,
 * from that ratio times half the shorter side, recomputed on each size change. The nested provider
 * holds a reference to the layout and reads its private bounds and radius each time the outline is
 * requested. The class is open, so subclasses inherit the same clipping.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import res.AvatarViewAttrs

open class RoundCornerLinearLayout : LinearLayout {

    /**
     * The provider keeps a reference back to this layout rather than copies of the values, so
     * later radius changes are picked up.
     */
    private val outlineProvider = LinearOutlineProvider(this)
    private var cornerRadius: Float = 0f
    private var cornerRatio: Float = 0f
    /**
     * Stays null until the layout is first sized, and until then no outline is set.
     */
    private var bounds: Rect? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, AvatarViewAttrs.ROUND_CORNER_LINEAR_LAYOUT, defStyleAttr, 0)
        // Only attributes written in XML or the style are visited, and the rest keep 0.
        for (i in 0 until a.indexCount) {
            val attr = a.getIndex(i)
            if (attr == AvatarViewAttrs.ROUND_CORNER_LINEAR_LAYOUT_CORNER_RADIUS) {
                cornerRadius = a.getDimension(attr, cornerRadius)
            } else if (attr == AvatarViewAttrs.ROUND_CORNER_LINEAR_LAYOUT_CORNER_RATIO) {
                cornerRatio = a.getFloat(attr, cornerRatio)
            }
        }
        a.recycle()
        clipToOutline = true
        setOutlineProvider(this.outlineProvider)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With ratio 0.25 and a size of 200x80, the radius becomes 80 / 2 * 0.25 = 10, replacing
        // any value from setCornerRadius.
        if (cornerRatio != 0F) {
            val radius = minOf(w, h) / 2f
            cornerRadius = radius * cornerRatio
        }
        bounds = Rect(0, 0, w, h)
        // Forces getOutline to run again with the new bounds and radius.
        invalidateOutline()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        invalidateOutline()
    }

    fun setCornerRatio(ratio: Float) {
        // The outline is not refreshed here, so the ratio applies only from the next resize.
        cornerRatio = ratio
    }

    private class LinearOutlineProvider(private val layout: RoundCornerLinearLayout) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            layout.bounds?.let { outline.setRoundRect(it, layout.cornerRadius) }
        }
    }
}
