/*
 * Shows beats in a horizontal, round-cornered strip that scrolls so a chosen beat lines up with
 * the start edge. An item decoration spaces the beats. Its trailing offset depends on the view
 * width, which is kept in a holder that a layout-change listener refreshes. Slow flings end in
 * snapToBeat, which picks a beat and passes it to scrollToBeat. setContentDataList and
 * updateBeatRange feed the adapter and then rebind every item.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import model.BeatItem
import com.netease.android.cloudgame.api.sheetmusic.model.BeatPosType
import com.netease.android.cloudgame.plugin.sheetmusic.adapter.NSHSheetListAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setRoundCorners
import kotlin.jvm.internal.Ref
import kotlin.math.abs

@SuppressLint("NotifyDataSetChanged")
class NSHSheetMusicProgressListView : SheetMusicListView {
    private val adapter = NSHSheetListAdapter(context, false, true)
    private var layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val edgePadding = dpToPx(16, context)
    private val beatGap = dpToPx(4, context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        setAdapter(adapter)
        setLayoutManager(layoutManager)
        itemAnimator = null

        // 圆角
        (this as View).setRoundCorners(dpToPx(12, context))

        installItemDecoration()

        // Horizontal flings slower than 500 px/s are consumed and replaced by a snap to a beat;
        // faster ones return false and scroll as usual.
        onFlingListener = object : OnFlingListener() {
            // 速度阈值
            private val velocityThreshold = 500
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                return if (abs(velocityX) < velocityThreshold) {
                    snapToBeat()
                    true
                } else false
            }
        }
    }

    private fun installItemDecoration() {
        // The decoration and the layout listener share this holder. It keeps the width from
        // construction time until the first width change updates it.
        val recyclerViewWidth = Ref.IntRef().apply { element = width }
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val index = parent.getChildAdapterPosition(view)

                when {
                    // The first item is checked before the last, so a one-item list only gets the
                    // leading gap.
                    index == 0 -> {
                        outRect.set(beatGap, 0, 0, 0)
                    }

                    // Trailing space lets the last beat reach the start edge. For example, a width
                    // of 1080px with beatGap 12px and edgePadding 48px gives a 1020px offset.
                    index == adapter.getItemCount() - 1 -> {
                        outRect.set(
                            0,
                            0,
                            recyclerViewWidth.element - beatGap - edgePadding,
                            0
                        )
                    }

                    adapter.itemAt(index)?.posType == BeatPosType.START -> {
                        // 未到边界的节拍之间，间隔 4dp
                        outRect.set(beatGap, 0, 0, 0)
                    }

                    else -> {
                        // 非 START 节拍，无间隔
                        outRect.setEmpty()
                    }
                }
            }
        })

        addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val width = right - left
            // Offsets are recomputed only when the width really changed. The invalidation is
            // posted so it runs after the current layout pass.
            if (width != recyclerViewWidth.element) {
                recyclerViewWidth.element = width
                post { invalidateItemDecorations() }
            }
        }
    }

    /** Scrolls to the beat under the start edge, or the next one when less than half of it shows. */
    fun snapToBeat() {
        // Example: the first visible beat is 100px wide and its right edge is at 40px, so less
        // than half of it shows and the next beat is chosen.
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first) ?: return
        scrollToBeat(if (view.right < view.width / 2) first + 1 else first)
    }

    fun scrollToBeat(index: Int) {
        val beatItem = adapter.itemAt(index)
        val isStart = beatItem?.posType == BeatPosType.START
        // START beats carry a beatGap decoration and take offset 0. Other beats have no gap and
        // take beatGap, so the beat itself lands at the same inset either way.
        layoutManager.scrollToPositionWithOffset(index, if (isStart) 0 else beatGap)
    }

    fun updateBeatRange(colorIndex: Int, noteOffset: Int) {
        adapter.setColorIndex(colorIndex)
        adapter.setSpacing(noteOffset)
        adapter.notifyDataSetChanged()
    }

    fun setContentDataList(list: List<BeatItem>) {
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
    }
}
