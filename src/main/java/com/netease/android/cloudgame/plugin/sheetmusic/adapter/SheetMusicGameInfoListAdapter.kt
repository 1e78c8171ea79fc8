/*
 * Lists GameInfo entries as round cards, each with an icon, a name, a summary and an action
 * button. Each holder keeps the GameInfo it was last bound to in boundItem. The button's listener
 * reads that field at click time instead of looking up a position, so a recycled holder reports
 * the item it currently shows. The click callback may be null, in which case taps do nothing.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import sheetmusic.LayoutIds
import app.sheetmusic.binding.RoundButtonCardBinding

class SheetMusicGameInfoListAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<SheetMusicGameInfoListAdapter.GameInfoViewHolder, GameInfo>(context) {

    private var onItemClick: ((GameInfo) -> Unit)? = null

    fun getOnItemClick(): ((GameInfo) -> Unit)? {
        return onItemClick
    }

    // 创建 ViewHolder 的方法
    override fun onCreateItemHolder(parent: ViewGroup, position: Int): GameInfoViewHolder {
        val binding = RoundButtonCardBinding.inflate(LayoutInflater.from(context), parent, false)
        val holder = GameInfoViewHolder(binding)
        binding.actionButton.setDebouncedClickListener {
            // boundItem stays null until the holder's first bind, so a tap before that is ignored.
            val item = holder.boundItem ?: return@setDebouncedClickListener
            getOnItemClick()?.invoke(item)
        }
        return holder
    }
    override fun onBindItem(holder: GameInfoViewHolder, position: Int, payloads: List<Any>) {
        val item = dataList[position]
        // The item is stored before bind, so the button listener created in onCreateItemHolder
        // sees the item that is currently shown.
        holder.boundItem = item
        holder.bind(item)
    }

    override fun getItemType(position: Int): Int {
        // Every row returns the same layout id as its view type, so all rows share one holder
        // kind.
        return LayoutIds.gameInfoItem
    }

    fun setOnItemClick(onItemClick: ((GameInfo) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    inner class GameInfoViewHolder(private val binding: RoundButtonCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        var boundItem: GameInfo? = null

        fun bind(item: GameInfo) {
            binding.run {
                ImageLoader.load(context, thumbnailView, item.icon)
                titleLabel.setText(item.name)
                subtitleLabel.setText(item.summary)
            }
        }
    }

}
