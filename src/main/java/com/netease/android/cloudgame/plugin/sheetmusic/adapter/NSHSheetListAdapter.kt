/*
 * Backs a RecyclerView list of BeatItem entries, each drawn by the beat view of BeatViewBinding2,
 * with header rows offset by the base adapter's toDataPosition. Display state is pushed in through
 * setters: colorIndex and spacing are read on the next bind, while setPlayedCount and
 * setSelectedPosition also notify only the rows whose look changed. When clickable, a tap reports
 * the item and its data index through onItemClick.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import kotlin.math.abs
import model.BeatItem
import app.sheetmusic.binding.BeatViewBinding2

class NSHSheetListAdapter(
    context: Context,
    private val clickable: Boolean = true,
    private val alwaysSelected: Boolean = false
) : HeaderFooterRecyclerAdapter<NSHSheetListAdapter.NSHSheetViewHolder, BeatItem>(context) {
    private var onItemClick: ((BeatItem, Int) -> Unit)? = null
    private var colorIndex: Int = 0
    /**
     * -1 means no count has been set yet; rows whose data index is below this count get the dimmed
     * alpha on bind.
     */
    private var playedCount: Int = -1
    private var spacing: Int = dpToPx(4, context)
    /**
     * Data index of the highlighted row, -1 for none; it has no effect when alwaysSelected is
     * true, because every row is then drawn selected.
     */
    private var selectedPosition: Int = -1

    class NSHSheetViewHolder(val binding: BeatViewBinding2) : RecyclerView.ViewHolder(binding.beatView)

    override fun onCreateItemHolder(parent: ViewGroup, position: Int): NSHSheetViewHolder {
        val holder = NSHSheetViewHolder(BeatViewBinding2.inflate(LayoutInflater.from(context), parent, false))
        if (clickable) {
            holder.itemView.setDebouncedClickListener {
                // The position is read at click time, so a recycled holder reports the row it
                // currently shows; getOrNull drops taps whose position no longer maps to an item.
                val pos = toDataPosition(holder.bindingAdapterPosition)
                dataList.getOrNull(pos)?.let {
                    onItemClick?.invoke(it, pos)
                }
            }
        }
        return holder
    }

    fun setColorIndex(index: Int) {
        this.colorIndex = index
    }

    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    fun getOnItemClick(): ((BeatItem, Int) -> Unit)? {
        return onItemClick
    }

    fun setOnItemClick(onItemClick: (BeatItem, Int) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setPlayedCount(count: Int) {
        if (count == playedCount) {
            return
        }
        // Negative counts are clamped to 0, so going from -1 to 0 stores the value but refreshes
        // nothing. Going from 3 to 5 gives a range starting at 3 with length 2, so items 3 and 4
        // are refreshed.
        val lastPlayedCount = playedCount.coerceAtLeast(0)
        val playedCount = count.coerceAtLeast(0)
        this.playedCount = count
        if (lastPlayedCount == playedCount) {
            return
        }
        // Only the items whose played state changed are refreshed
        notifyItemRangeChangedWithPayload(minOf(lastPlayedCount, playedCount), abs(lastPlayedCount - playedCount), null)
    }

    override fun onBindItem(holder: NSHSheetViewHolder, position: Int, payloads: List<Any>) {
        val dataPosition = toDataPosition(position)
        val item = dataList[dataPosition]
        // Already played items are dimmed
        val alpha = if (dataPosition < playedCount) 0.3F else 1F
        holder.binding.beatView.bind(item, alwaysSelected || dataPosition == selectedPosition, alpha, colorIndex, spacing)
    }

    override fun getItemType(position: Int): Int {
        return 0
    }

    fun itemAt(position: Int): BeatItem? {
        return if (position > -1)
             dataList.getOrNull(toDataPosition(position)) else null
    }
    val beatItems: List<BeatItem> get() = dataList

     val selectedPosition1: Int get() = selectedPosition
    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) {
            return
        }
        // The old row is redrawn unselected before the new row is redrawn selected; passing -1
        // only clears the old highlight.
        refreshItemAt(selectedPosition)
        selectedPosition = position
        refreshItemAt(position)
    }


    private fun refreshItemAt(position: Int) {
        // Skips -1 and indices past the end of dataList, so the initial -1 selection never
        // triggers a notify.
        if (position > -1 && position < dataList.size) {
            notifyItemChangedWithPayload(position)
        }
    }

}
