/*
 * Shows BannerItem entries as rounded cards, each with a cover image and a title, and offsets
 * header rows through toDataPosition. Each holder's click handler finds its row at click time and
 * passes the item to the callback stored by setOnItemClick. Because the callback is read on every
 * tap, it can be set or replaced after holders already exist.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import plugin.sheetmusic.model.BannerItem
import sheetmusic.PluginColorRes
import app.sheetmusic.binding.RoundCardBinding

class NewsListAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<NewsListAdapter.NewsViewHolder, BannerItem>(context) {
    private var onItemClick: ((BannerItem) -> Unit)? = null

    class NewsViewHolder(val binding: RoundCardBinding) : RecyclerView.ViewHolder(binding.root)

    fun getOnItemClick(): ((BannerItem) -> Unit)? {
        return onItemClick
    }

    override fun onCreateItemHolder(parent: ViewGroup, position: Int): NewsViewHolder {
        val holder = NewsViewHolder(RoundCardBinding.inflate(LayoutInflater.from(context), parent, false))
        holder.itemView.setDebouncedClickListener {
            // getOrNull ignores taps whose position no longer maps to a data item, and nothing
            // happens while no callback is set.
            dataList.getOrNull(toDataPosition(holder.bindingAdapterPosition))
                ?.let {  getOnItemClick()?.invoke(it) }
        }
        return holder
    }

    override fun onBindItem(holder: NewsViewHolder, position: Int, payloads: List<Any>) {
        val item = dataList[toDataPosition(position)]
        val binding = holder.binding
        ImageLoader.load(context, binding.imageView, item.cover, PluginColorRes.placeholder)
        binding.textView.setTextOrHide(item.title)

    }

    override fun getItemType(position: Int): Int {
        // There is a single view type, so every card uses the same holder layout.
        return 0
    }

    fun setOnItemClick(onItemClick: (BannerItem) -> Unit) {
        this.onItemClick = onItemClick
    }
}
