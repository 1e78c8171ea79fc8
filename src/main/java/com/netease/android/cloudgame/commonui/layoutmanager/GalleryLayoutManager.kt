/*
 * Lays out a horizontal, wrap-around carousel in which children sit itemInterval apart, possibly
 * overlapping, and the item nearest the centre is the selected one. onLayoutChildren measures one
 * child to get itemSize and itemInterval, turns scrollOffset into selectedPosition and a first
 * visible position, and fillItems places the row from there. scrollHorizontallyBy adds children at
 * the incoming edge, shifts every child, advances scrollOffset and recycles the children that have
 * left. scrollOffset and selectedPosition are the shared state that every path reads and rewrites.
 * attachToRecyclerView must be called, after useGallerySnap is set, to install the snap helper,
 * drawing order and click listener that smoothScrollToPosition and flinging depend on.
 */
package com.netease.android.cloudgame.commonui.layoutmanager

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import numbers.NumberUtils
import app.layout.ScalePageTransformer
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

class GalleryLayoutManager : RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {
    /**
     * Decorated width of one measured child, -1 until the first layout; a value of 0 or less after
     * measuring stops onLayoutChildren before any child is placed.
     */
    private var itemSize = -1

    /**
     * Pixels between the left edges of neighbouring children, and also the number of scrollOffset
     * pixels per item; only updateItemInterval sets it.
     */
    private var itemInterval = -1

    /**
     * Read only by the scaled spacing formula in updateItemInterval, where visibleCount / 2 is
     * integer division, so 5 gives 2.
     */
    private var visibleCount = 5

    /**
     * 返回当前选中item的索引
     */
    var selectedPosition = -1
        private set

    /**
     * 当前的滚动偏移进度
     */
    private var scrollOffset = -1

    /**
     * 滑动状态，需要监听RecyclerView的状态改变
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Its scale also feeds updateItemInterval when intervalScaled is true.
     */
    private var pageTransformer: PageTransformer? = ScalePageTransformer()

    /**
     * 当前滚动状态是否结束
     */
    private var settled = true

    /**
     * item间距与item宽度比例
     */
    private var itemSpacingRatio = 0.5f

    /**
     * 设置用于计算item间距的可见item数量
     */
    fun setVisibleCount(count: Int) {
        // The new count takes effect only when updateItemInterval runs again, on the next layout
        // after onMeasure sets needsRefresh.
        this.visibleCount = count
    }

    /**
     * @see ScalePageTransformer
     */
    private var intervalScaled = true

    /**
     * 点击其他位置进行居中选择
     */
    private var clickToSelect = true

    /**
     * 最大惯性滑动速率
     */
    var maxFlingVelocity = 4000
        /**
         * The bound, in both directions, that GalleryFlingListener clamps a scaled fling velocity
         * to.
         */
        private set

    /**
     * Set by every onMeasure, so the next onLayoutChildren remeasures itemSize and recomputes
     * itemInterval.
     */
    private var needsRefresh = true

    /**
     * Selects one of the two first-child placements in onLayoutChildren, and decides whether
     * fillItems stops itemSize - itemInterval short of the end edge.
     */
    private var circular = true

    /**
     * Stays null until attachToRecyclerView runs; while it is null, smoothScrollToPosition does
     * nothing.
     */
    private var snapHelper: SnapHelper? = null

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 拖动时实际位移与手指位移的比例
     */
    private var flingFactor = 0.7f

    /**
     * Multiplier that GalleryFlingListener applies to the raw fling velocity before clamping it.
     */
    var flingScale = 0.5f
        private set

    /**
     * Read only inside attachToRecyclerView, so it must be set before that call: true installs
     * GallerySnapHelper and false installs GalleryFlingListener.
     */
    var useGallerySnap: Boolean = false

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?, state: RecyclerView.State?,
        position: Int
    ) {
        if (recyclerView == null) {
            return
        }
        // The type check also rejects null.
        if (snapHelper !is SnapHelper) {
            return
        }

        // GallerySnapHelper.createScroller returns null when it has no RecyclerView. In that case
        // a GallerySmoothScroller with the default 0–10000 ms range is built around the current
        // helper.
        val scroller = (snapHelper as? GallerySnapHelper)?.createScroller(this)
            ?: GallerySmoothScroller(recyclerView.context, snapHelper as SnapHelper, this)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        if (childCount == 0 || selectedPosition < 0) {
            return null
        }
        // The direction comes from comparing adapter positions only: a target below the selected
        // position gives -1, and anything else gives 1.
        val direction = if (targetPosition < selectedPosition) -1 else 1
        return PointF(direction.toFloat(), 0f)
    }

    private fun updateItemInterval() {
        // Unscaled spacing is a fixed share of the item width: itemSize 200 with itemSpacingRatio
        // 0.5 gives 100.
        itemInterval = if (!intervalScaled || visibleCount <= 1) {
            NumberUtils.round((itemSize * itemSpacingRatio))
        } else {
            // A transformer other than ScalePageTransformer counts as scale 1, which leaves the
            // divisor below at exactly 4.
            val scale = if (pageTransformer is ScalePageTransformer) {
                (pageTransformer as ScalePageTransformer).scale
            } else {
                1f
            }
            // The divisor starts at 4 and shrinks as items are scaled down. With itemSize 200,
            // available space 1000, visibleCount 5 and scale 0.8, it is 4 - 0.2*2*2*200/1200 ≈
            // 3.867.
            val ratio =
                4f - (1 - scale) * 2 * (visibleCount / 2) * itemSize / (itemSize + getAvailableSpace().toFloat())
            // Continuing that example, (1000 - 200) / 3.867 ≈ 206.9 goes through
            // NumberUtils.round; a scale of 1 gives (1000 - 200) / 4 = 200.
            NumberUtils.round((getAvailableSpace() - itemSize).toFloat() / ratio)
        }
    }

    fun attachToRecyclerView(view: RecyclerView) {
        // The helper is chosen only here, so changing useGallerySnap afterwards does not swap it.
        snapHelper = if (useGallerySnap) {
            GallerySnapHelper()
        } else {
            GalleryFlingListener()
        }
        snapHelper?.attachToRecyclerView(view)
        // Drawing order is delegated to remapDrawingIndex so that the selected child is drawn over
        // its neighbours.
        view.setChildDrawingOrderCallback { childCount, iteration ->
            getChildDrawingIndex(
                this@GalleryLayoutManager, childCount,
                iteration
            )
        }
        // Copies the current scroll state, because onScrollStateChanged reports only later
        // changes.
        scrollState = view.scrollState
        setupClickListener(view)
        view.layoutManager = this
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Nothing is laid out for an empty adapter or during pre-layout, so the existing children
        // and scrollOffset are kept.
        if (state.itemCount <= 0 || state.isPreLayout) {
            return
        }
        // A structure change with no attached children counts as a fresh data set, and the
        // selection resets to item 0 below.
        val hasNewArrangement = state.didStructureChange() && childCount == 0
        // Spacing is recomputed on the first layout and after each onMeasure. The measured child
        // is either the first attached one or a new view for position 0, and fillItems scraps it
        // again straight afterwards.
        if (itemSize <= 0 || this.itemInterval <= 0 || needsRefresh) {
            var anchorView = getChildAt(0)
            if (anchorView == null) {
                anchorView = recycler.getViewForPosition(0)
                addView(anchorView)
            }
            measureChildWithMargins(anchorView, 0, 0)
            itemSize = getDecoratedMeasuredWidth(anchorView)
            updateItemInterval()
            needsRefresh = false
        }
        if (itemSize <= 0) {
            return
        }
        if (hasNewArrangement) {
            selectedPosition = 0
            scrollOffset = 0
        } else if (scrollOffset != -1) {
            // An offset left over from scrolling is brought back into one lap before the selection
            // is derived from it.
            wrapScrollOffset(state)
            selectedPosition = computeSelectedPosition()
        } else {
            // With no offset yet, a selectedPosition inside the range sets the offset: 3 *
            // itemInterval 100 = 300. Otherwise both values fall back to 0.
            if (selectedPosition < 0 || selectedPosition > (state.itemCount - 1)) {
                selectedPosition = 0
                scrollOffset = 0
            } else {
                scrollOffset = selectedPosition * itemInterval
            }
        }
        // remainder is the offset into the current item, and it turns negative past halfway: with
        // itemInterval 100, scrollOffset 240 gives 40, but 260 gives 60 - 100 = -40.
        val offsetOfOffset = scrollOffset % itemInterval
        val remainder = if (offsetOfOffset > itemInterval / 2f) {
            offsetOfOffset - itemInterval
        } else {
            offsetOfOffset
        }
        var firstVisiblePos: Int
        val remainderOffset: Int
        if (circular) {
            // selectedOffset is the left edge that centres the selected child in the available
            // space: (1000 - 200) / 2 - 40 = 360.
            val selectedOffset = (getAvailableSpace() - itemSize) / 2 - remainder
            firstVisiblePos = selectedPosition - (selectedOffset / itemInterval)
            val offsetInterval = selectedOffset % itemInterval
            // Whole steps back from 360 reach 60, so one more item is added and the row starts at
            // 60 - 100 = -40. That puts the selected child at -40 + 4*100 = 360.
            if (offsetInterval > 0) {
                firstVisiblePos--
                remainderOffset = offsetInterval - itemInterval
            } else {
                remainderOffset = 0
            }
        } else {
            // With available space 1000, itemSize 200, itemInterval 100 and remainder 0, this
            // gives 500, a first position of selected - 6 + 1, and a start of 100 - 200 = -100.
            // The selected child lands at -100 + 5*100 = 400.
            val selectedOffset = (getAvailableSpace() + itemSize) / 2 - itemInterval - remainder
            firstVisiblePos = selectedPosition - (selectedOffset / itemInterval) - 1
            val offsetInterval = selectedOffset % itemInterval
            if (offsetInterval > 0) {
                remainderOffset = offsetInterval - itemSize
            } else {
                firstVisiblePos++
                remainderOffset = itemInterval - itemSize
            }
        }
        // Positions here can be negative or past the end; fillItems wraps each one.
        fillItems(recycler, state, firstVisiblePos, remainderOffset)
    }

    override fun onMeasure(
        recycler: RecyclerView.Recycler, state: RecyclerView.State,
        widthSpec: Int, heightSpec: Int
    ) {
        // A size change can alter itemSize or the available space, so the next layout recomputes
        // both.
        needsRefresh = true
        super.onMeasure(recycler, state, widthSpec, heightSpec)
    }

    override fun onScrollStateChanged(state: Int) {
        scrollState = state
        // Any state other than SETTLING re-arms the one-fling guard used by GalleryFlingListener.
        if (state != RecyclerView.SCROLL_STATE_SETTLING) {
            settled = true
        }
    }

    /**
     * Maps any index onto 0 until count: 7 gives 2, -3 gives -3 + 5 = 2, and -5 gives (-5 + 10) %
     * 5 = 0, with count 5; count must be positive.
     */
    private fun wrapIndex(index: Int, count: Int): Int {
        var tempIndex = index
        if (tempIndex >= count) {
            tempIndex %= count
        } else if (tempIndex < 0) {
            tempIndex += (-tempIndex / count + 1) * count
            tempIndex %= count
        }
        return tempIndex
    }

    /**
     * Keeps scrollOffset within one lap of itemCount * itemInterval: with 5 items of 100 the lap
     * is 500, so 620 becomes 120 and -120 becomes 380.
     */
    private fun wrapScrollOffset(state: RecyclerView.State) {
        val maxOffset = state.itemCount * itemInterval
        if (scrollOffset < 0) {
            scrollOffset += -scrollOffset / maxOffset * maxOffset + maxOffset
        } else if (scrollOffset > maxOffset) {
            scrollOffset %= maxOffset
        }
    }

    private fun fillItems(
        recycler: RecyclerView.Recycler, state: RecyclerView.State,
        startItemPos: Int, startOffset: Int
    ) {
        // Each layout rebuilds the row from scratch: attached views go to scrap and
        // getViewForPosition below can hand them back.
        detachAndScrapAttachedViews(recycler)
        var extraOffset = 0
        if (circular) {
            // In circular mode the row stops itemSize - itemInterval before the end edge, for
            // example 200 - 100 = 100.
            extraOffset = itemSize - itemInterval
        }
        val availableSpace = width - paddingEnd - extraOffset
        var currentOffset = startOffset
        var currentItemPos: Int = startItemPos
        val itemCount = state.itemCount
        // Children are placed every itemInterval pixels, so when the interval is below itemSize
        // neighbours overlap and the drawing order decides which one shows.
        while (currentOffset < availableSpace) {
            val wrapIndex = wrapIndex(currentItemPos, itemCount)
            val view: View = recycler.getViewForPosition(wrapIndex)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val leftEdge: Int = currentOffset
            val topEdge = paddingTop
            val rightEdge = leftEdge + getDecoratedMeasuredWidth(view)
            val bottomEdge = topEdge + getDecoratedMeasuredHeight(view)
            // Layout applies the page transform to each child as it is placed.
            layoutDecoratedAndTransform(view, leftEdge, topEdge, rightEdge, bottomEdge)
            currentOffset += itemInterval
            ++currentItemPos
        }
    }

    /**
     * Adds children at the edge being scrolled toward until the row would still cover the viewport
     * after moving by dx. Existing children are not moved, and the whole dx is reported unless
     * there are no children.
     */
    private fun scrollItems(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        var currentItemPos: Int
        val refitX: Int
        if (dx > 0) {
            val lastChild = getChildAt(childCount - 1) ?: return 0
            currentItemPos = getPosition(lastChild)
            val parentRightEdge = width - paddingEnd + dx
            var childLeftEdge: Int = getDecoratedLeft(lastChild)
            // With width 1000, no padding, dx 30 and a last left edge of 900, the next edge at
            // 1000 is below 1030, so one child is added.
            while (childLeftEdge + itemInterval < parentRightEdge) {
                // Positions wrap: after the last adapter item comes 0.
                currentItemPos = if (currentItemPos == state.itemCount - 1) 0 else ++currentItemPos
                val child = recycler.getViewForPosition(currentItemPos)
                addView(child)
                measureChildWithMargins(child, 0, 0)
                val left = childLeftEdge + itemInterval
                val top = paddingTop
                layoutDecorated(
                    child, left, top, left + getDecoratedMeasuredWidth(child),
                    top + getDecoratedMeasuredHeight(child)
                )
                childLeftEdge += itemInterval
            }
            refitX = dx
        } else {
            val firstChild = this.getChildAt(0) ?: return 0
            currentItemPos = this.getPosition(firstChild)
            val parentLeftEdge = paddingStart + dx
            var childRightEdge: Int = getDecoratedRight(firstChild)
            while (childRightEdge - itemInterval > parentLeftEdge) {
                // Before position 0 comes the last item.
                currentItemPos = if (currentItemPos == 0) itemCount - 1 else --currentItemPos
                val child = recycler.getViewForPosition(currentItemPos)
                // Inserting at index 0 keeps the children ordered left to right, which
                // findSelectedChildIndex and recycleInvisibleItems rely on.
                addView(child, 0)
                measureChildWithMargins(child, 0, 0)
                val right = childRightEdge - itemInterval
                val top = paddingTop
                layoutDecorated(
                    child, right - getDecoratedMeasuredWidth(child), top, right,
                    top + getDecoratedMeasuredHeight(child)
                )
                childRightEdge -= itemInterval
            }
            refitX = dx
        }
        return refitX
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State): Int {
        return 0
    }

    override fun computeHorizontalScrollExtent(state: RecyclerView.State): Int {
        return 100
    }

    override fun computeHorizontalScrollRange(state: RecyclerView.State): Int {
        return 200
    }

    override fun scrollHorizontallyBy(
        dx: Int, recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ): Int {
        // While dragging, only 70% of the movement is applied, rounded up: dx 10 becomes ceil(7.0)
        // = 7.
        val realDx =
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) ceil((dx * flingFactor)).toInt() else dx
        val scroll = scrollItems(realDx, recycler, state)
        if (scroll == 0) {
            return 0
        }
        // Children are moved first so that recycleInvisibleItems tests their new edges.
        offsetChildrenHorizontal(-scroll)
        scrollOffset += scroll
        wrapScrollOffset(state)
        selectedPosition = computeSelectedPosition()
        recycleInvisibleItems(scroll, recycler, state)
        // The unscaled dx is returned, so RecyclerView treats the whole movement as consumed.
        return dx
    }

    /**
     * 优先在选中item附近查找对应位置的view
     */
    override fun findViewByPosition(position: Int): View? {
        val childCount = childCount
        if (childCount == 0) {
            return null
        }
        val selectedIndex = findSelectedChildIndex()
        if (selectedIndex > -1) {
            // The offset from the selection is taken the short way round: with 10 items,
            // selectedPosition 1 and position 9, the offset of 8 is more than half the count and
            // becomes -2.
            var offset = position - selectedPosition
            if (offset > 0) {
                if (itemCount < offset * 2) {
                    offset -= itemCount
                }
            } else if (offset < 0 && itemCount < offset * -2) {
                offset += itemCount
            }
            val index = offset + selectedIndex
            if (index > -1 && index < childCount) {
                val child = getChildAt(index)
                // The guessed child is checked against its real position; on a miss the default
                // search is used.
                if (child != null && getPosition(child) == position) {
                    return child
                }
            }
        }
        return super.findViewByPosition(position)
    }

    /**
     * 根据当前偏移量计算当前选中的item位置
     *
     * @return 获取选中的位置的索引
     */
    private fun computeSelectedPosition(): Int {
        // Selects the item nearest to scrollOffset: 260 / 100 = 2.6 goes through
        // NumberUtils.round, and the result is wrapped into range.
        return wrapIndex(
            NumberUtils.round((scrollOffset.toFloat() / itemInterval)),
            itemCount
        )
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    private fun setupClickListener(view: RecyclerView) {
        if (!clickToSelect) {
            return
        }
        view.addOnChildAttachStateChangeListener(GalleryChildAttachListener(view, this))
    }

    /**
     * @return 在recyclerview中的childView中找到当前居中的item
     */
    private fun findSelectedChildIndex(): Int {
        if (childCount <= 0 || selectedPosition < 0) {
            return -1
        }
        val firstChild = getChildAt(0)
        val firstChildPosition = getPosition(firstChild!!)
        if (firstChildPosition == selectedPosition) {
            return 0
        } else {
            // Children follow wrapped order, so a selection below the first child's position lies
            // past the wrap: with 10 items, first child 8 and selection 1, the index is 10 + 1 - 8
            // = 3.
            val index: Int = if (firstChildPosition < selectedPosition) {
                selectedPosition - firstChildPosition
            } else {
                itemCount + selectedPosition - firstChildPosition
            }
            val child = getChildAt(index)
            if (child != null && getPosition(child) == selectedPosition) {
                return index
            }
        }
        return -1
    }

    /**
     * @return 找到当前居中的item
     */
    private fun findSelectedChildIndexFallback(): Int {
        // A linear scan, used when the index computed by findSelectedChildIndex does not hold the
        // selected position.
        val len = childCount
        for (i in 0 until len) {
            val child = getChildAt(i)
            if (child != null) {
                val position = getPosition(child)
                if (selectedPosition == position) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 改变childView的渲染优先级
     *
     * @return 重新定义childView的index
     */
    private fun remapDrawingIndex(count: Int, index: Int): Int {
        // Before the first layout, the drawing order is left unchanged.
        if (itemSize <= 0 || scrollOffset < 0) {
            return index
        } else {
            var centerIndex = findSelectedChildIndex()
            if (centerIndex == -1) {
                centerIndex = findSelectedChildIndexFallback()
            }
            // Children before the centre keep their order and the rest are reversed. With 5
            // children and centre 2, iterations 2, 3 and 4 draw children 4, 3 and 2, so the
            // selected child is drawn last, on top.
            return if (centerIndex > -1 && index >= centerIndex) count - 1 - (index - centerIndex) else index
        }
    }

    /**
     * @return 除去两侧内边距之后的可用空间
     */
    private fun getAvailableSpace(): Int {
        return width - paddingStart - paddingEnd
    }

    /**
     * 布局ItemView并转换其形态
     */
    private fun layoutDecoratedAndTransform(
        view: View, left: Int, top: Int, right: Int,
        bottom: Int
    ) {
        layoutDecorated(view, left, top, right, bottom)
        applyPageTransform(view)
    }

    /**
     * 移除不可见的Item
     */
    private fun recycleInvisibleItems(
        dx: Int, recycler: RecyclerView.Recycler,
        state: RecyclerView.State
    ) {
        // Runs after the shift; every child that is kept gets its page transform re-applied here,
        // and that includes the children scrollItems has just added.
        var i = 0
        if (dx > 0) {
            while (i < childCount) {
                val child = getChildAt(i) ?: return
                // With dx > 0, children whose right edge has passed the start padding are removed.
                // i-- cancels the increment, because the removal shifts the next child into index
                // i.
                if (getDecoratedRight(child) <= paddingStart) {
                    removeAndRecycleView(child, recycler)
                    i--
                } else {
                    applyPageTransform(child)
                }
                i++
            }
        } else {
            // Going the other way, children past the end edge are removed while walking backwards,
            // so removals do not shift the indices still to visit.
            i = childCount - 1
            while (i >= 0) {
                val child = getChildAt(i) ?: return
                if (getDecoratedLeft(child) >= width - paddingEnd) {
                    removeAndRecycleView(child, recycler)
                } else {
                    applyPageTransform(child)
                }
                --i
            }
        }
    }

    /**
     * 转换Item的形态
     *
     * @param child
     */
    private fun applyPageTransform(child: View) {
        if (pageTransformer == null) {
            return
        }
        // With itemSize 200 and available space 1000, the divisor is (200 + 1000) / 2 = 600.
        val midpoint = (itemSize + getAvailableSpace()) / 2
        if (midpoint == 0) {
            return
        }
        // The child centre's distance from the centre of the available space, divided by that
        // divisor and clamped to [-1, 1]. A child spanning 400–600 gives 0; one spanning 0–200
        // gives (200 - 1000) / 2 / 600 ≈ -0.67.
        val position =
            max(-1.0f, min(1.0f, (child.right + child.left - getAvailableSpace()) / 2.0f / midpoint))
        pageTransformer!!.transformPage(child, position)
    }

    /**
     * Interface for transforming an item in the gallery.
     */
    interface PageTransformer {
        /**
         * @param view     Apply the transformation to this page
         * @param position Position of page relative to the center, from -1 to 1.
         * 0 is front and center.
         */
        fun transformPage(view: View, position: Float)
    }

    /**
     * Once the target view is laid out, moves by the snap helper's distance to its snap point,
     * with durations clamped to [minDuration, maxDuration].
     */
    private class GallerySmoothScroller(
        context: Context, private val snapHelper: SnapHelper,
        private val layoutManager: RecyclerView.LayoutManager, private val minDuration: Int = 0,
        private val maxDuration: Int = 10000
    ) : LinearSmoothScroller(context) {
        override fun onTargetFound(
            targetView: View,
            state: RecyclerView.State,
            action: Action
        ) {
            val snapDistances: IntArray = snapHelper
                .calculateDistanceToFinalSnap(layoutManager, targetView)
                ?: return
            val dx = snapDistances[0]
            val dy = snapDistances[1]
            val time = calculateTimeForDeceleration(max(abs(dx), abs(dy)))
            // The action is updated only for a positive duration.
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator)
            }
        }

        /**
         * 200 ms per inch, converted to milliseconds per pixel through the screen density.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 200f / displayMetrics.densityDpi
        }

        /**
         * With GallerySnapHelper's 100–500 range, even a long jump takes at most 500 ms.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            return max(minDuration, min(maxDuration, super.calculateTimeForScrolling(dx)))
        }
    }

    /**
     * Replaces a fling's velocity with a scaled and bounded one; snapping once the scroll stops is
     * left to PagerSnapHelper.
     */
    private inner class GalleryFlingListener : PagerSnapHelper() {
        private var recyclerView: RecyclerView? = null
        override fun onFling(velocityX: Int, velocityY: Int): Boolean {
            if (velocityX == 0) {
                return false
            }
            val recyclerView = recyclerView ?: return false
            // This guard prevents recursion: RecyclerView.fling asks this listener again, and that
            // inner call sees settled false, returns false and lets RecyclerView fling normally.
            if (settled) {
                settled = false
            } else {
                return false
            }
            // For example, velocityX 10000 times flingScale 0.5 gives 5000, which is clamped to
            // maxFlingVelocity 4000.
            var scaledVelocityX = (velocityX * flingScale).toInt()
            scaledVelocityX = scaledVelocityX.coerceIn(
                -maxFlingVelocity,
                maxFlingVelocity
            )
            // A small result is raised to the RecyclerView minimum, keeping the original sign, so
            // the inner fling is not discarded as too slow.
            if (abs(scaledVelocityX) < recyclerView.minFlingVelocity) {
                scaledVelocityX = recyclerView.minFlingVelocity * if (velocityX > 0) 1 else -1
            }
            recyclerView.fling(scaledVelocityX, velocityY)
            return true
        }

        /**
         * The RecyclerView is stored because onFling needs it.
         */
        override fun attachToRecyclerView(recyclerView: RecyclerView?) {
            super.attachToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }
    }

    /**
     * Linear snapping whose smooth scrolls are GallerySmoothScroller runs of 100–500 ms;
     * smoothScrollToPosition also uses its createScroller.
     */
    private inner class GallerySnapHelper : LinearSnapHelper() {
        private var recyclerView: RecyclerView? = null

        override fun attachToRecyclerView(recyclerView: RecyclerView?) {
            super.attachToRecyclerView(recyclerView)
            this.recyclerView = recyclerView
        }

        public override fun createScroller(layoutManager: RecyclerView.LayoutManager): RecyclerView.SmoothScroller? {
            val context: Context = recyclerView?.context ?: return null
            return GallerySmoothScroller(context, this, layoutManager, 100, 500)
        }
    }

    companion object {
        /**
         * Bridge for the drawing-order callback set in attachToRecyclerView.
         */
        private fun getChildDrawingIndex(
            galleryLayoutManager: GalleryLayoutManager,
            childCount: Int, iteration: Int
        ) = galleryLayoutManager.remapDrawingIndex(childCount, iteration)
    }
}
