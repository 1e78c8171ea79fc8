package span

import android.graphics.LinearGradient
import android.graphics.PointF
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/** Paints its text with a linear gradient of the colours, from start to end (in the text's coordinates). */
class GradientSpan(private val colors: IntArray, private val start: PointF, private val end: PointF) :
    CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(paint: TextPaint) {
        paint.shader = LinearGradient(start.x, start.y, end.x, end.y, colors, null, Shader.TileMode.CLAMP)
    }
}
