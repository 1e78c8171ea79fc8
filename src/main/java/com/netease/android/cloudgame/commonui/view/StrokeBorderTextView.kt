/*
 * Draws outlined text by keeping a second TextView in step with this one and painting it first
 * with a stroked paint, then drawing this view's own text on top. Text, gravity, layout params,
 * measurement and layout are mirrored onto the inner view so the two texts line up. The border
 * colour and width are applied on every draw.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView

class StrokeBorderTextView : AppCompatTextView {

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, android.R.attr.textViewStyle)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // The inner view is built from the same attributes, so it starts with the same text size
        // and style.
        innerTextView = AppCompatTextView(context, attributeSet, defStyleAttr).apply {
            setTextColor(this@StrokeBorderTextView.currentTextColor)
            gravity = this@StrokeBorderTextView.gravity
            text = this@StrokeBorderTextView.text
        }
        textPaint = innerTextView?.paint
    }

    private var strokeBorderWidth: Float = 2.0f
    private var strokeBorderColor: Int = Color.BLACK

    // Copy of the text drawn with a stroked paint underneath this view's own text
    private var innerTextView: TextView? = null

    private var textPaint: TextPaint? = null

    private fun applyStrokeStyle() {
        // This view's paint is copied on each draw, so text size or typeface changes carry over
        // before the stroke is set.
        textPaint?.set(paint)
        innerTextView?.setTextColor(strokeBorderColor)
        textPaint?.apply {
            strokeWidth = strokeBorderWidth
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    override fun onDraw(canvas: Canvas) {
        applyStrokeStyle()

        // Drawn before super.onDraw so the normal text covers the inner half of the stroke.
        innerTextView?.draw(canvas)

        super.onDraw(canvas)
    }
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        innerTextView?.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        innerTextView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        innerTextView?.gravity = gravity
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        innerTextView?.layoutParams = layoutParams
    }

    fun setStrokeBorderColor(@ColorInt color: Int) {
        // Takes effect on the next draw; no invalidate is requested here.
        strokeBorderColor = color
    }

    fun setStrokeBorderWidth(width: Float) {
        strokeBorderWidth = width
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        innerTextView?.setText(text, type)
    }
}
