/*
 * A button whose drawing is clipped to a rounded rectangle. The radius is either fixed or derived
 * from its size. Both values come from XML. On each size change, onSizeChanged stores the view's
 * bounds and, when a ratio is set, recomputes the radius, then rebuilds the outline. The private
 * outline provider reads those two fields back whenever the outline is rebuilt.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatButton
import kotlin.math.min
import res.AvatarViewAttrs
import res.ResourceAttr

class RoundCornerButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = ResourceAttr.defaultStyleAttr) : AppCompatButton(context, attrs, defStyleAttr) {
    private val outlineProvider = ButtonOutlineProvider(this)

    private var clipRect: Rect? = null

    /**
     * Read only when the outline is rebuilt, so a change made at runtime shows after the next size
     * change or outline invalidation.
     */
    var cornerRadius: Float = 0f

    /**
     * A fraction of half the shorter side. When it is nonzero, it replaces cornerRadius on every
     * size change.
     */
    var cornerRatio: Float = 0f

    init {
        context.obtainStyledAttributes(attrs, AvatarViewAttrs.RoundCornerButtonAttrs, defStyleAttr, 0).run {
            for (i in 0 until indexCount) {
                val attr = getIndex(i)
                when (attr) {
                    AvatarViewAttrs.RoundCornerButtonAttrs_cornerRadius -> {
                        cornerRadius = getDimension(attr, cornerRadius)
                    }
                    AvatarViewAttrs.RoundCornerButtonAttrs_cornerRatio -> {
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
     * Example: 200x80 with ratio 1 gives radius 40, fully rounded ends; ratio 0.5 gives 20.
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
    private class ButtonOutlineProvider(private val button: RoundCornerButton) : ViewOutlineProvider() {
        /**
         * Nothing is set until onSizeChanged has stored clipRect.
         */
        override fun getOutline(view: View, outline: Outline) {
            button.clipRect?.let {
                outline.setRoundRect(it, button.cornerRadius)
            }
        }
    }
}
