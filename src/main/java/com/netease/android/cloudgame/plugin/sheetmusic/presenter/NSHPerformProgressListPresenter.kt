/*
 * Shows and hides a beat progress overlay around user touches on the list view, and reports to a
 * ProgressListener which beat sits under a fixed x position. bindProgressList installs three
 * hooks: a fling listener that snaps slow flings to a beat, a touch hook that shows the overlay on
 * finger-down, and a scroll listener that hides it when scrolling goes idle and tracks the beat
 * index. The fields scrollState and position carry state between these hooks. The touch hook reads
 * scrollState to decide whether to hide on release, and show and hide pass the last stored
 * position to the listener.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.presenter

import model.BeatItem
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.plugin.sheetmusic.view.NSHSheetMusicProgressListView
import logging.Logger
import kotlin.math.abs

class NSHPerformProgressListPresenter(
    private val container: ViewGroup,
    private val progressListView: NSHSheetMusicProgressListView,
    private val progressView: View,
) {

    /**
     * Last state seen by onScrollStateChanged. It starts at 0, the value of SCROLL_STATE_IDLE, so
     * a release before any scroll hides the overlay at once.
     */
    private var scrollState: Int = 0
    /**
     * Last beat index found at the marker while the overlay was visible. It stays -1 until a
     * non-negative index is found, and it is the value onProgressStart and onProgressStop receive.
     */
    private var position: Int = -1

    /**
     * 进度列表状态监听
     */
    var listener: ProgressListener? = null
        get() = field
        set(value) {
            field = value
        }

    /**
     * 隐藏进度列表
     */
    private fun hideProgressList() {
        Logger.i(TAG, "hideProgressList")
        // Alpha 0 is also the flag that onScrolled checks to ignore scrolls while the overlay is
        // hidden.
        container.alpha = 0f
        progressView.visibility = View.GONE
        listener?.onProgressStop(position)
    }

    /**
     * 展示进度列表
     */
    private fun showProgressList() {
        Logger.i(TAG, "showProgressList")
        container.alpha = 1f
        progressView.visibility = View.VISIBLE
        listener?.onProgressStart(position)
    }

    /**
     * 绑定进度列表
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindProgressList(list: List<BeatItem>, progressXInRoots: Float) {
        progressListView.setContentDataList(list)
        progressListView.scrollToPosition(0)
        // Returning true consumes the fling, so RecyclerView does not run its own. Only a
        // horizontal speed under 500 px/s snaps, so velocityX -320 snaps to a beat while 800 or
        // -800 flings normally.
        progressListView.setOnFlingListener(object : RecyclerView.OnFlingListener() {
            private val minVelocity = 500

            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                if (abs(velocityX) < minVelocity) {
                    // 速度过小时不按 fling 处理，改为对齐到 beat
                    progressListView.snapToBeat()
                    return true
                }
                return false
            }
        })
        // If a scroll or fling is still running at release, hiding waits for onScrollStateChanged
        // to report idle.
        progressListView.setOnDispatchTouchEventListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 手指按下
                showProgressList()
            } else if (event.action == MotionEvent.ACTION_UP ||
                event.action == MotionEvent.ACTION_CANCEL
            ) {
                // 手指抬起或取消
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 完全停止滚动
                    hideProgressList()
                }
            }
            false
        }
        // 监听滚动、滑动事件
        progressListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Remembers the last index sent through onProgressChanged, including negative ones, so
            // a repeated index is not reported again.
            private var lastValidPosition: Int = -1

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                scrollState = newState
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 完全停止滚动或滑动, 隐藏进度列表
                    hideProgressList()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 隐藏状态, 不处理
                if (container.alpha == 0f) {
                    return
                }

                // 获取指示位置对应的 beat 索引
                val topPosition = progressListView.getChildPositionAtX(progressXInRoots)
                // 有效索引时记录当前位置
                if (topPosition > -1) {
                    // Negative results are never stored, so position keeps the last real beat for
                    // the start and stop callbacks.
                    position = topPosition
                }

                // 通知索引变化回调
                if (lastValidPosition != topPosition) {
                    lastValidPosition = topPosition
                    // For example, the sequence 3, 3, 4, -1 gives callbacks 3, 4, -1, while
                    // position ends at 4.
                    listener?.onProgressChanged(topPosition)
                }
            }
        })
    }

    /**
     * 滚动到指定索引
     * @param position 索引
     */
    fun scrollToItem(position: Int) {
        // Only moves the list. If the overlay is hidden, any onScrolled this causes returns early,
        // so neither position nor the listener is updated.
        progressListView.scrollToBeat(position)
    }

    companion object {
        private const val TAG = "SheetMusic-NSHPerformProgressListListener"
    }
}
