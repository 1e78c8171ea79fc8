/*
 * Fades the bottom of its image to transparent. The view draws the image into an offscreen layer,
 * then paints a 64 dp black-to-transparent gradient band in DST_IN mode across the last fadeHeight
 * pixels, which scales down the image's alpha there.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.netease.android.cloudgame.utils.dpToPx
import kotlin.LazyThreadSafetyMode

class AlphaGradientImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    private val fadeHeight: Float = 64.dpToPx(context).toFloat()
    /**
     * The paint is built on first draw; LazyThreadSafetyMode.NONE assumes drawing stays on one
     * thread. The gradient spans y=0 to fadeHeight in local coordinates, and onDraw moves that
     * band to the bottom.
     */
    private val paint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG).apply {
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            shader = LinearGradient(
                0f, 0f,
                0f, fadeHeight,
                Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) {  // Empty view
            super.onDraw(canvas)
            return
        }
        // The layer keeps DST_IN limited to the image's own pixels rather than whatever is drawn
        // behind the view.
        val count = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), null)
        super.onDraw(canvas)
        // For example, a 200 px tall view with a 64 px fade puts the band at y=136..200, where
        // alpha drops from full at 136 to zero at 200.
        canvas.translate(0F, height - fadeHeight)
        canvas.drawRect(0F, 0F, width.toFloat(), fadeHeight, paint)
        canvas.restoreToCount(count)
    }
}
