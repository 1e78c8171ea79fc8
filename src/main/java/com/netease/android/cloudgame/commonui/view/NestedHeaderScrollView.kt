/*
 * A vertical layout whose first child is a header and second the content; as nested scrolling
 * parent it takes vertical pre-scrolls and pre-flings from the content to slide the header out of
 * or back into view. Sliding scrolls this view itself and grows or shrinks its own height by the
 * same amount, so the content keeps the space the header gives up. Pre-scrolls keep scrollY
 * between 0 (header fully shown) and the header height including margins, and every applied change
 * is reported to scrollListener.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Scroller
import androidx.core.view.NestedScrollingParent
import androidx.core.view.NestedScrollingParentHelper
import logging.Logger
import kotlin.math.max
import kotlin.math.min

/**
 * header 支持 nested scrolling 的双层列表。
 */
class NestedHeaderScrollView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), NestedScrollingParent {

    private val tag = "NestedHeaderScrollView"

    private val nestedScrollingHelper: NestedScrollingParentHelper
    private val scroller: Scroller

    private var header: View? = null
    private var content: View? = null

    var scrollListener: ScrollListener? = null

    init {
        orientation = VERTICAL
        nestedScrollingHelper = NestedScrollingParentHelper(this)
        scroller = Scroller(context)
    }

    /**
     * A positive delta grows this view's height and then scrolls; a negative one scrolls and then
     * shrinks, e.g. height 1000 and delta 120 give height 1120 and scrollY up by 120. Nothing
     * happens without content.
     */
    private fun applyScrollDelta(delta: Int, headerHeight: Int) {
        if (delta > 0) {
            content?.let {
                val params = layoutParams
                // A negative value (match or wrap) is first replaced by the current pixel height
                // so the delta can be added.
                if (params.height < 0) {
                    params.height = height
                }
                params.height += delta
                layoutParams = params
                scrollBy(0, delta)

                scrollListener?.onScroll(delta, scrollY, headerHeight)
            }
        } else if (delta < 0) {
            content?.let {
                scrollBy(0, delta)

                val params = layoutParams
                if (params.height < 0) {
                    params.height = height
                }
                params.height += delta
                layoutParams = params

                scrollListener?.onScroll(delta, scrollY, headerHeight)
            }
        }
    }

    /**
     * Scrolls back to 0 so the header is fully shown again and the height drops by the same
     * amount; the header height counts as 0 when there is no header.
     */
    fun collapse() {
        val headerHeight = header?.let {
            val layoutParams = it.layoutParams as LinearLayout.LayoutParams
            it.height + layoutParams.topMargin + layoutParams.bottomMargin
        } ?: 0
        applyScrollDelta(-scrollY, headerHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Children are picked only on changed layouts; with a single child, header stays unset and
        // pre-scroll and pre-fling do nothing.
        if (changed) {
            if (childCount == 1) {
                content = getChildAt(0)
            } else if (childCount > 1) {
                header = getChildAt(0)
                content = getChildAt(1)
            }
        }
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        return nestedScrollAxes and View.SCROLL_AXIS_VERTICAL != 0
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int) {
        Logger.debug(tag, "onNestedScrollAccepted $target")
        nestedScrollingHelper.onNestedScrollAccepted(child, target, axes)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        Logger.debug(tag, "onNestedPreScroll, target:" + target + ", dx:" + dx + ", dy:" + dy)
        content?.let { content ->
            header?.let { header ->
                val headerHeight = run {
                    val layoutParams = header.layoutParams as LinearLayout.LayoutParams
                    header.height + layoutParams.topMargin + layoutParams.bottomMargin
                }

                // An upward drag while the header is partly shown and content can still scroll
                // down takes only what hides the rest of the header, e.g. header 200, scrollY 150,
                // dy 80 consumes 50 and leaves 30 to the content. A downward drag is taken only
                // once content is at its top, at most back to 0. dx is marked consumed as well.
                if (dy > 0 && scrollY < headerHeight) {
                    if (content.canScrollVertically(1)) {
                        consumed[0] = dx
                        consumed[1] = min(dy, headerHeight - scrollY)
                        applyScrollDelta(consumed[1], headerHeight)
                    }
                } else if (dy < 0 && scrollY > 0) {
                    if (!content.canScrollVertically(-1)) {
                        consumed[0] = dx
                        consumed[1] = max(dy, -scrollY)
                        applyScrollDelta(consumed[1], headerHeight)
                    }
                }
            }
        }
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        Logger.debug(tag, "onNestedPreFling, target:" + target + ", vx:" + velocityX + ", vy:" + velocityY)
        content?.let { content ->
            header?.let { header ->
                val headerHeight = run {
                    val layoutParams = header.layoutParams as LinearLayout.LayoutParams
                    header.height + layoutParams.topMargin + layoutParams.bottomMargin
                }

                // A quarter of the part of this view still on screen.
                val remainHeight = (height - scrollY) / 4
                var targetScrollHeight = headerHeight

                // 内容较矮时向上 fling 不把 header 完全收起
                if (velocityY > 0 && content.height < remainHeight) {
                    targetScrollHeight -= remainHeight
                }

                if (scrollY < targetScrollHeight) {
                    scroller.forceFinished(true)
                    // Used only to compute where the fling would stop between 0 and the target;
                    // that distance is applied at once, not animated.
                    scroller.fling(0, scrollY, velocityX.toInt(), velocityY.toInt(), 0, 0, 0, targetScrollHeight)
                    val delta = scroller.finalY - scrollY
                    if (delta < 0) {
                        if (!content.canScrollVertically(-1)) {
                            applyScrollDelta(delta, headerHeight)
                            // Returning true keeps the fling from the content.
                            return true
                        }
                    } else if (delta > 0) {
                        if (content.canScrollVertically(1)) {
                            applyScrollDelta(delta, headerHeight)
                            return true
                        }
                    }
                }
            }
        }
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    /**
     * Scroll left over by the content is ignored.
     */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
    }

    override fun onStopNestedScroll(child: View) {
        nestedScrollingHelper.onStopNestedScroll(child)
    }

    interface ScrollListener {
        fun onScroll(delta: Int, newScrollY: Int, headerHeight: Int)
    }
}
