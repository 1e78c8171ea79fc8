/*
 * Lets the user resize this layout by dragging a 36dp square at its bottom-right corner.
 * dispatchTouchEvent starts a drag on a DOWN inside that square and records the starting bounds of
 * the layout, zoomView and tipView. onTouchEvent then moves the right and bottom edges with the
 * finger while left and top stay fixed, and UP or CANCEL lays out the final rect and informs
 * zoomListener. zoomView follows the corner fully and tipView by half the distance.
 * setZoomed(true) turns all of this off.
 */
package com.netease.android.cloudgame.plugin.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.utils.dpToPx
import mapres.MapIds

/**
 * 缩放图层布局
 *
 */
class ZoomConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    interface ZoomListener {
        fun onZoomStart()

        fun onZoomRectChanged(newRect: Rect)
        fun onZoomLayoutChanged(left: Int, top: Int, right: Int, bottom: Int)
    }

    private var zoomed: Boolean = false

    // 缩放中
    private var zooming: Boolean = false

    // 触摸点在按钮上的点击偏移值
    private val touchOffset: FloatArray = FloatArray(2)

    /**
     * Parent-coordinate bounds at the DOWN that started the drag; currentRect holds the bounds
     * being applied.
     */
    private val startRect: Rect = Rect()
    private val currentRect: Rect = Rect()
    /**
     * Positions of zoomView and tipView at that same DOWN, used as bases for moving them.
     */
    private val zoomBounds: Rect = Rect()
    private val tipBounds: Rect = Rect()

    // 缩放按钮区域
    private val zoomAreaWidth = dpToPx(36, context)
    private val zoomAreaHeight = dpToPx(36, context)

    lateinit var zoomView: View
    lateinit var tipView: View

    var zoomListener: ZoomListener? = null

    fun setZoomed(zoomed: Boolean) {
        this.zoomed = zoomed
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (zoomed) {
            return super.dispatchTouchEvent(ev)
        }

        if (ev?.action == MotionEvent.ACTION_DOWN) {
            touchOffset[0] = ev.x
            touchOffset[1] = ev.y
            if (ev.x > width - zoomAreaWidth
                && ev.y > height - zoomAreaHeight
            ) {
                // 按在缩放按钮上
                zooming = true
                tipView.visibility = View.VISIBLE
                startRect.set(left, top, right, bottom)
                currentRect.set(left, top, right, bottom)
                zoomBounds.set(zoomView.left, zoomView.top, zoomView.right, zoomView.bottom)
                tipBounds.set(tipView.left, tipView.top, tipView.right, tipView.bottom)
                zoomListener?.onZoomStart()
                // Returning true without calling super keeps this DOWN from the children, and
                // zooming stays set until UP or CANCEL.
                return true
            }
        }
        if ((ev?.action == MotionEvent.ACTION_UP || ev?.action == MotionEvent.ACTION_CANCEL)
            && zooming
        ) {
            zooming = false
            tipView.visibility = View.INVISIBLE
            // 结束缩放，移动父布局大小
            val listener = zoomListener
            // The listener gets currentRect itself before layout, so any change it makes to the
            // rect is what gets laid out; onZoomLayoutChanged follows with the final edges.
            if (listener == null) {
                layout(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom)
            } else {
                listener.onZoomRectChanged(currentRect)
                layout(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom)
                listener.onZoomLayoutChanged(
                    currentRect.left,
                    currentRect.top,
                    currentRect.right,
                    currentRect.bottom
                )
            }
            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both children must exist under these ids; a missing one throws here.
        zoomView = findViewById<View>(MapIds.zoomView)!!
        tipView = findViewById<View>(MapIds.tipView)!!
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (zooming) {
            currentRect.left = startRect.left
            currentRect.top = startRect.top
            // Right edge = start left + finger x + distance from the touch to the start right
            // edge. Example: left 100, width 300, DOWN at x 280 and finger at x 330 give right
            // 100+330+20 = 450, so the corner moved 50px with the finger.
            currentRect.right =
                startRect.left + (event?.x ?: 0f).toInt() + (startRect.width() - touchOffset[0]).toInt()
            currentRect.bottom =
                startRect.top + (event?.y ?: 0f).toInt() + (startRect.height() - touchOffset[1]).toInt()
            val listener = zoomListener
            if (listener == null) {
                layout(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom)
            } else {
                listener.onZoomRectChanged(currentRect)
                layout(currentRect.left, currentRect.top, currentRect.right, currentRect.bottom)
            }
            // zoomView shifts by the same width and height change, keeping its own size.
            val viewRight = zoomBounds.right + currentRect.right - startRect.right
            val viewBottom = zoomBounds.bottom + currentRect.bottom - startRect.bottom
            zoomView.layout(
                viewRight - zoomBounds.width(),
                viewBottom - zoomBounds.height(),
                viewRight,
                viewBottom
            )

            // tipView shifts by half the change, rounded toward zero by integer division: a 50px
            // growth moves it 25px.
            val tipRight = tipBounds.right + (currentRect.right - startRect.right) / 2
            val tipBottom = tipBounds.bottom + (currentRect.bottom - startRect.bottom) / 2
            tipView.layout(
                tipRight - tipBounds.width(),
                tipBottom - tipBounds.height(),
                tipRight,
                tipBottom
            )
            return true
        }
        return super.onTouchEvent(event)
    }
}
