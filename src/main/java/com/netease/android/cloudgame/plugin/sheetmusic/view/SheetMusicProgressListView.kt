/*
 * Horizontal, rounded list of beats fed by setContentDataList and styled through setAdapterLimits.
 * An item decoration insets the first beat and each START beat by itemSpacing and pads the end by
 * nearly the whole view width, so even the last beat can reach the start edge; a layout-change
 * listener keeps that width current. Slow flings and snapToBeat both end in scrollToBeat.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import model.BeatItem
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.SheetListAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setRoundCorners
import kotlin.math.abs

@SuppressLint("NotifyDataSetChanged")
class SheetMusicProgressListView : SheetMusicListView {

    private val adapter = SheetListAdapter(context, false, true) // 谱子列表适配器
    private val edgePadding = 16.dpToPx(context)
    private val itemSpacing = 4.dpToPx(context)
    private var layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupRecyclerView()
    }

    // 滚动到指定节拍
    fun scrollToBeat(position: Int) {
        val item = adapter.getItemAt(position)
        // START beats already carry an itemSpacing inset from the decoration, which
        // LinearLayoutManager counts as part of the item's start, so they take offset 0 and other
        // beats take itemSpacing; either way the beat's content lands itemSpacing from the edge.
        val offset = if (item?.posType == BeatPosType.START) {
            0
        } else {
            itemSpacing
        }
        layoutManager.scrollToPositionWithOffset(position, offset)
    }

    /** Scrolls to the beat under the start edge, or the next one when less than half of it shows. */
    fun snapToBeat() {
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first) ?: return
        // view.right is measured from the list's left edge, so it tells how much of the first item
        // still shows, e.g. width 40 with right 15 is under 20, so the next beat is chosen.
        scrollToBeat(if (view.right < view.width / 2) first + 1 else first)
    }

    // 设置适配器参数
    fun setAdapterLimits(colorIndex: Int, spacing: Int) {
        adapter.setColorIndex(colorIndex)
        adapter.setSpacing(spacing)
        adapter.notifyDataSetChanged() // 刷新适配器
    }

    private fun setupRecyclerView() {
        setAdapter(adapter)
        setLayoutManager(layoutManager)
        itemAnimator = null
        (this as View).setRoundCorners(12.dpToPx(context))

        setupItemDecoration()
        onFlingListener = object : RecyclerView.OnFlingListener() {
            private val flingVelocity = 500
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                // Below 500 px/s horizontally the fling is consumed and replaced by a snap; faster
                // flings return false and scroll on without snapping.
                return if (abs(velocityX) < flingVelocity) {
                    snapToBeat() // 速度过小，吸附到最近节拍
                    true
                } else {
                    false // 速度合适，按默认逻辑处理
                }
            }
        }
    }

    fun setContentDataList(list: List<BeatItem>) {
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
    }

    private fun setupItemDecoration() {
        var width = width
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                when (position) {
                    0 -> outRect.set(itemSpacing, 0, 0, 0)

                    // The right inset is width minus itemSpacing minus edgePadding, e.g. 1080 - 12
                    // - 48 = 1020 px at 3x density. Position 0 is matched first, so a one-item
                    // list gets only the left inset.
                    adapter.itemCount - 1 -> outRect.set(
                        0, 0, width - itemSpacing - edgePadding, 0
                    )

                    else -> {
                        val item = adapter.getItemAt(position)
                        when (item?.posType) {
                            BeatPosType.START -> outRect.set(itemSpacing, 0, 0, 0)
                            else -> outRect.setEmpty()
                        }
                    }
                }
            }
        })

        addOnLayoutChangeListener { _, left, _, right, _, _, _, _, _ ->
            val currentWidth = right - left
            if (currentWidth != width) {
                width = currentWidth // 更新缓存的宽度值
                // Posted so the offsets are recomputed with the new width after the current layout
                // pass.
                post { invalidateItemDecorations() } // 重新布局
            }
        }
    }
}
