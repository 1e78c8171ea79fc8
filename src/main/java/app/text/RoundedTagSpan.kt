/*
 * Replaces a text range with a pill: a rounded rectangle in backgroundColor behind the text, which
 * is drawn in textColor and centred horizontally. getSize reports the width to the layout, and
 * draw calls it again, so the background fills exactly the reserved space. setMaxWidth and
 * setPadding must be called before the layout measures the span, or the reported width and the
 * drawn one disagree.
 */
package app.text

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.netease.android.cloudgame.utils.toPx

class RoundedTagSpan(
    private val backgroundColor: Int,
    private val textColor: Int,
    private val cornerRadius: Int = 4.toPx(),
) : ReplacementSpan() {
    /**
     * getSize uses this as a lower bound on the width through coerceAtLeast. Text 30px wide with
     * maxWidth 50 reports 50, and 0 imposes no minimum.
     */
    private var maxWidth = 0
    private var horizontalPadding = 0.toPx()
    private var verticalPadding = 0.toPx()

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    fun setPadding(horizontal: Int, vertical: Int) {
        this.horizontalPadding = horizontal
        this.verticalPadding = vertical
    }

    /**
     * Text width plus padding on both sides, raised to maxWidth. For example, 40px of text with
     * padding 6 gives 52, and with maxWidth 60 it gives 60. fmi is not changed, so line height
     * comes from the surrounding text.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fmi: Paint.FontMetricsInt?
    ): Int = (paint.measureText(text, start, end).toInt() + horizontalPadding * 2).coerceAtLeast(maxWidth)

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        baseline: Int,
        bottom: Int,
        paint: Paint
    ) {
        // 保存原始颜色
        val originalColor = paint.color

        // 绘制圆角矩形背景
        paint.color = backgroundColor
        paint.isAntiAlias = true
        val textWidth = paint.measureText(text, start, end)
        val tagWidth = getSize(paint, text, start, end, null)
        // The height comes from the font's top and bottom metrics around the baseline, widened by
        // verticalPadding, instead of the line's top and bottom arguments.
        val rect = RectF(
            x,
            baseline + paint.fontMetrics.top - verticalPadding,
            x + tagWidth,
            baseline + paint.fontMetrics.bottom + verticalPadding
        )
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        // 绘制文本
        paint.color = textColor
        // Centres the text in the tag: a 60px tag with 40px of text gives an offset of 10.
        val textX = x + (tagWidth - textWidth) / 2
        canvas.drawText(text, start, end, textX, baseline.toFloat(), paint)

        // 恢复原始颜色
        paint.color = originalColor
    }
}
