/*
 * A ConstraintLayout whose children and background are clipped to a rounded rectangle.
 * onSizeChanged stores the bounds and, if a ratio is set, turns it into a radius before rebuilding
 * the outline. The private provider builds the outline from those two fields, which come from XML
 * attributes shared with the frame layout variant.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.min
import res.AvatarViewAttrs

open class RoundCornerConstraintLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    private val outlineProvider = ConstraintOutlineProvider(this)

    private var clipRect: Rect? = null

    /**
     * Used as given unless cornerRatio is nonzero. It is read only when the outline is rebuilt.
     */
    var cornerRadius: Float = 0f

    /**
     * A fraction of half the shorter side, so 1 makes the shorter sides semicircular.
     */
    var cornerRatio: Float = 0f

    init {
        context.obtainStyledAttributes(
                attrs, AvatarViewAttrs.RoundCornerLayoutAttrs, defStyleAttr, 0).run {
            for (i in 0 until indexCount) {
                val attr = getIndex(i)
                when (attr) {
                    AvatarViewAttrs.RoundCornerLayoutAttrs_cornerRadius -> {
                        cornerRadius = getDimension(attr, cornerRadius)
                    }
                    AvatarViewAttrs.RoundCornerLayoutAttrs_cornerRatio -> {
                        cornerRatio = getFloat(attr, cornerRatio)
                    }
                    else -> {
                        // ignore
                    }
                }
            }
            recycle()
        }
        clipToOutline = true
        setOutlineProvider(outlineProvider)
    }

    /**
     * Example: 300x100 with ratio 0.4 gives a radius of 0.4 * 100 / 2 = 20.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        if (cornerRatio != 0f) {
            cornerRadius = cornerRatio * min(w, h) / 2
        }
        clipRect = Rect(0, 0, w, h)
        invalidateOutline()
    }

    // Rounds the outline to the current size and corner radius
    private class ConstraintOutlineProvider(private val layout: RoundCornerConstraintLayout) : ViewOutlineProvider() {
        /**
         * The outline stays unset until onSizeChanged has created clipRect.
         */
        override fun getOutline(view: View, outline: Outline) {
            layout.clipRect?.let {
                outline.setRoundRect(it, layout.cornerRadius)
            }
        }
    }
}
