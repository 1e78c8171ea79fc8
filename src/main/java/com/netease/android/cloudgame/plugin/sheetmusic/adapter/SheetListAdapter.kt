/*
 * Adapts a list of BeatItem entries to rows drawn by the root view of BeatViewBinding, and maps
 * adapter positions to data indices with the base class's toDataPosition. Display state is held in
 * the adapter: colorIndex and spacing apply on the next bind, while changes to the played count
 * and to the selection notify only the affected rows. When clickable, a tap passes the item and
 * its data index to onItemClick.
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
import app.sheetmusic.binding.BeatViewBinding

class SheetListAdapter(
    context: Context,
    private val clickable: Boolean = true,
    private val alwaysSelected: Boolean = false
) : HeaderFooterRecyclerAdapter<SheetListAdapter.SheetViewHolder, BeatItem>(context) {
    private var onItemClick: ((BeatItem, Int) -> Unit)? = null
    private var colorIndex: Int = 0
    /**
     * Starts at -1, meaning not set; rows whose data index is below this value get the dimmed
     * alpha.
     */
    private var playedCount: Int = -1
    private var spacing: Int = dpToPx(4, context)
    /**
     * -1 when no row is selected; alwaysSelected overrides this value for every row.
     */
    private var selectedPosition: Int = -1

    class SheetViewHolder(val binding: BeatViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateItemHolder(parent: ViewGroup, position: Int): SheetViewHolder {
        val holder = SheetViewHolder(BeatViewBinding.inflate(LayoutInflater.from(context), parent, false))
        if (clickable) {
            holder.itemView.setDebouncedClickListener {
                // The position is resolved when the row is tapped rather than when the holder is
                // created, so recycled holders report their current row; getOrNull skips positions
                // no longer in dataList.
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
        // Both counts are clamped at 0 before they are compared, so going from -1 to 0 only stores
        // the value. Going from 5 down to 2 refreshes the range that starts at 2 with length 3, so
        // items 2 to 4 return to full alpha.
        val lastPlayedCount = playedCount.coerceAtLeast(0)
        val playedCount = count.coerceAtLeast(0)
        this.playedCount = count
        if (lastPlayedCount == playedCount) {
            return
        }
        // Only the items whose played state changed are refreshed
        notifyItemRangeChangedWithPayload(minOf(lastPlayedCount, playedCount), abs(lastPlayedCount - playedCount), null)
    }

    override fun onBindItem(holder: SheetViewHolder, position: Int, payloads: List<Any>) {
        val dataPosition = toDataPosition(position)
        val item = dataList[dataPosition]
        // Already played items are dimmed
        val alpha = if (dataPosition < playedCount) 0.3F else 1F
        holder.binding.root.bind(item, alwaysSelected  || dataPosition == selectedPosition, alpha, colorIndex, spacing)
    }

    override fun getItemType(position: Int): Int {
        return 0
    }

    fun getItemAt(position: Int): BeatItem? {
        // Takes an adapter position; a negative input or an index past the end of the list returns
        // null.
        return if(position > -1) dataList.getOrNull(toDataPosition(position)) else null
    }

    fun getBeatItems(): List<BeatItem> {
        return dataList
    }

     fun getSelectedPosition(): Int {
        return selectedPosition
    }
    fun setSelectedPosition(position: Int) {
        if (position == selectedPosition) {
            return
        }
        // The previous row is redrawn first so it loses its highlight, then the new row is
        // redrawn; refreshItemAt skips -1 and any index beyond dataList.
        refreshItemAt(selectedPosition)
        selectedPosition = position
        refreshItemAt(position)
    }


    private fun refreshItemAt(position: Int) {
        if (position > -1 && position < dataList.size) {
            notifyItemChangedWithPayload(position)
        }
    }

}
