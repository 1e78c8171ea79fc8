package drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A ring of [strokeWidth] pixels around the middle of its bounds: the pressed state of a sheet
 * music key. [radius] is the ring's outer radius in pixels; 0 fits it to the bounds.
 */
class RingDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    var strokeWidth: Int = 0
        set(value) {
            field = value
            paint.strokeWidth = value.toFloat()
            invalidateSelf()
        }

    var radius: Int = 0
        set(value) {
            field = value
            invalidateSelf()
        }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val outer = if (radius > 0) radius.toFloat() else minOf(bounds.width(), bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), outer - strokeWidth / 2f, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
