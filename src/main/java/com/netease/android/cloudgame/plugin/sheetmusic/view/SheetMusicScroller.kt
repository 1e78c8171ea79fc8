/*
 * Builds a linear ValueAnimator that scrolls a sheet-music RecyclerView at a speed set by the
 * tempo. createScrollAnimator reads the first child's adapter position and left edge, keeps the
 * offset below one span, and passes them to buildScrollAnimator. buildScrollAnimator works out the
 * total distance and the duration. The animator only produces values. On each frame it reports the
 * position, offset and pixel delta through onScrollChanged, and the caller must apply the scroll
 * and start the animator.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.netease.android.cloudgame.utils.intOrZero

import kotlin.jvm.internal.Ref

import kotlin.math.abs

import logging.Logger

/**
 * spanCount is the pixel distance for one position, so every distance here is a count of positions
 * times spanCount plus an offset.
 */
class SheetMusicScroller(
    private var spanCount: Int,
) {

    fun buildScrollAnimator(
        bpm: Int,
        startPosition: Int,
        startOffset: Int,
        targetPosition: Int,
        extraScrollDx: Int,
        scrollOffsetPosition: Int, // 从多少个位置前就开始匀速滑动
        onScrollChanged: ((isFullCanvasWidth: Boolean, startPos: Int, offset: Int, dx: Int) -> Unit)?
    ): ValueAnimator? {
        // 从起始位置滑动到目标位置的滑动距离
        val startToTargetDx = (targetPosition - startPosition) * spanCount + startOffset
        // 额外滑动距离
        val extraSize = extraScrollDx
        // Example: startPosition 7, targetPosition 10, spanCount 100, startOffset -30 and
        // extraScrollDx 0 give dx = 300 - 30 = 270.
        val dx = startToTargetDx + extraSize

        if (dx == 0) {
            Logger.warn(TAG, "scroll dx is zero, can not scroll")
            return null
        }

        // 开始滚动的item
        val scrollStartPosition = startPosition - scrollOffsetPosition
        // 从off开始滚动的位置相对于开始滚动的item滚动距离
        val offsetStartPositionDx = scrollOffsetPosition * spanCount
        // 剩余滚动距离
        val restDx = dx + offsetStartPositionDx

        // 滚动耗时
        val duration = (60.0f / bpm * 1000 * (abs(restDx).toFloat() / spanCount)).toLong()

        // Continuing the example with scrollOffsetPosition 2: scrollStartPosition is 5,
        // offsetStartPositionDx is 200 and restDx is 470. At bpm 120 each position takes 500 ms,
        // so duration is 2350 ms.
        Logger.info(
            TAG,
            "scroll,startPosition:$scrollStartPosition startOffset:$startOffset" +
                    " targetPosition:$targetPosition dx:$restDx duration:$duration "
        )

        // When bpm and restDx make the product truncate to under 1 ms, no animator is built.
        if (duration == 0L) {
            Logger.warn(TAG, "scroll duration is zero")
            return null
        }

        val animator = ValueAnimator()
        animator.setIntValues(0, restDx)
        animator.interpolator = LinearInterpolator()
        animator.duration = duration

        // These Ref holders let the listener lambda change lastDx and needOffsetStartPosition from
        // frame to frame, and each animator gets its own pair.
        val lastDx = Ref.IntRef()
        val needOffsetStartPosition = Ref.BooleanRef()
        // With no lead-in distance the steady phase starts at once, so every callback passes
        // false.
        needOffsetStartPosition.element = offsetStartPositionDx == 0
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            // 本次实际滑动距离
            var newDx = value - lastDx.element
            // newDx is the change since the previous frame, and the deltas of all frames add up to
            // restDx.
            lastDx.element = value

            if (onScrollChanged != null) {
                // value counts from the start of the lead-in, so subtracting startOffset gives the
                // distance from the left edge of scrollStartPosition. For example, startOffset -30
                // and value 250 give scrollX 280, which is position 7 with offset 80.
                val scrollX = value - startOffset
                val newStartPosition = scrollStartPosition + scrollX / spanCount
                val newStartOffset = scrollX % spanCount
                if (needOffsetStartPosition.element) {
                    onScrollChanged.invoke(false, newStartPosition, newStartOffset, newDx)
                } else {
                    if (value > offsetStartPositionDx) { // 本次滑动跨过了匀速滚动点
                        needOffsetStartPosition.element = true
                        // 这里需要依据value来算
                        val preDx = value - offsetStartPositionDx
                        // Example: offsetStartPositionDx 200, previous value 180 and value 230
                        // give newDx 50, preDx 30 and newDx2 20. The 20 pixels before the point
                        // are reported with true and an offset moved back by 30, then the 30
                        // pixels after it are reported with false.
                        val newDx2 = newDx - preDx
                        Logger.info(TAG, "preDx $newDx2, newDx $preDx")
                        // 将newDx拆分为跨过匀速滚动点前后两段，分两次回调
                        if (newDx2 > 0) {
                            val newStartOffset2 = newStartOffset - preDx
                            onScrollChanged.invoke(true, newStartPosition, newStartOffset2, newDx2)
                            newDx = preDx
                        }

                        onScrollChanged.invoke(false, newStartPosition, newStartOffset, newDx)
                    } else {
                        // Frames that are still inside the lead-in report true.
                        onScrollChanged.invoke(true, newStartPosition, newStartOffset, newDx)
                    }
                }
            }
        }

        // The animator is returned unstarted, and the caller starts and cancels it.
        return animator
    }

    fun createScrollAnimator(
        bpm: Int,
        rvCanvas: RecyclerView,
        startPositionOffset: Int,
        targetPosition: Int,
        extraScrollDx: Int,
        scrollOffsetPosition: Int = 0, // 从多少个位置前就开始匀速滑动
        onScrollChanged: ((isFullCanvasWidth: Boolean, startPos: Int, offset: Int, dx: Int) -> Unit)? = null
    ): ValueAnimator? {
        // 起始位置
        var startPosition = -1
        // 起始位置偏移量
        var startOffset = 0

        // 获取第一个可见item
        val firstChild = rvCanvas.getChildAt(0)
        // With no attached child there is nothing to measure from, so no animator is built.
        if (firstChild == null) {
            Logger.info(TAG, "no child")
            return null
        }
        startPosition = rvCanvas.getChildAdapterPosition(firstChild)
        if (startPosition > -1) {
            // The child's left edge minus startPositionOffset becomes the offset, and a child
            // partly scrolled off the left edge gives a negative value.
            startOffset = firstChild.left.intOrZero() - startPositionOffset
        }
        else {
            // This fallback runs when the first child has no adapter position. Only a
            // LinearLayoutManager is consulted, so any other layout manager leaves startPosition
            // at -1.
            Logger.info(TAG, "not find first child position")
            (rvCanvas.layoutManager as? LinearLayoutManager)?.let {
                startPosition = it.findFirstVisibleItemPosition()
                if (startPosition > -1) {
                    val view = rvCanvas.findViewHolderForAdapterPosition(startPosition)
                    startOffset = view?.itemView?.left.intOrZero() - startPositionOffset
                }
            }
        }

        if (startPosition == -1) {
            Logger.info(TAG, "not find start position")
            return null
        }
        // Example: startPosition 12, startOffset 250 and spanCount 100 become position 10 with
        // offset 50. Negative offsets are left as they are.
        if (startOffset >= spanCount) {
            // 偏移量校正
            Logger.info(TAG, "fix start position:$startPosition and offset:$startOffset")
            startPosition -= startOffset / spanCount
            startOffset %= spanCount
        }

        return buildScrollAnimator(
            bpm,
            startPosition,
            startOffset,
            targetPosition,
            extraScrollDx,
            scrollOffsetPosition,
            onScrollChanged
        )
    }

    companion object {
        private const val TAG = "SheetMusicScroller"
    }
}
