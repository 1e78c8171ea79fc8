/*
 * Binds game recommendations shown at quit time: each card gets the game name, a row of tag chips
 * and a cover icon, and a tap hands the recommendation to onItemClick. Every row uses view type 0
 * and a plain holder that only keeps the binding, so all per-item work happens in onBindItem.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding3.TagCardBinding
import app.resources.ColorRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.game.model.GameQuitRecommendInfo
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class QuitRecommendGameAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<QuitRecommendGameAdapter.QuitRecommendViewHolder, GameQuitRecommendInfo>(
        context
    ) {

    var onItemClick: ((info: GameQuitRecommendInfo) -> Unit)? = null

    override fun onBindItem(holder: QuitRecommendViewHolder, position: Int, payloads: MutableList<Any>?) {
        val info = items[toDataPosition(position)]
        val binding = holder.binding
        // The position captured at bind is converted again at click time; if no item exists there
        // any more, the click does nothing.
        binding.root.setDebouncedClickListener {
            val data = items.getOrNull(toDataPosition(position)) ?: return@setDebouncedClickListener
            onItemClick?.invoke(data)
        }
        binding.titleText.text = info.gameDetail?.gameName
        // Chips are rebuilt on every bind, with old ones removed first so recycled cards do not
        // pile up tags; a null or empty list hides the row.
        if (!info.gameDetail?.tagList.isNullOrEmpty()) {
            binding.tagsLayout.visibility = View.VISIBLE
            binding.tagsLayout.removeAllViews()
            for (tag in info.gameDetail?.tagList!!) {
                // Inflated without a parent, so the chip's root layout params come from the
                // container when it is added.
                val tagView = LayoutInflater.from(context).inflate(LayoutRes.item_game_tag, null)
                val tagText = tagView.findViewById<TextView>(ViewIds.tag_text)
                tagText.text = tag
                binding.tagsLayout.addView(tagView)
            }
        } else {
            binding.tagsLayout.visibility = View.GONE
        }
        // A placeholder color is shown until the icon loads or when it is null.
        ImageLoader.glideLoader
            .displayUrlWithPlaceholder(
                context,
                binding.coverImage, info.gameMaterialInfo?.icon, ColorRes.icon_placeholder
            )
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): QuitRecommendViewHolder {
        return QuitRecommendViewHolder(
            TagCardBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun getItemType(pos: Int): Int {
        return 0
    }

    class QuitRecommendViewHolder(val binding: TagCardBinding) : RecyclerView.ViewHolder(binding.root)
}
