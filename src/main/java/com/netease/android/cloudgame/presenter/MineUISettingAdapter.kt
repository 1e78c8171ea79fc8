/*
 * Binds configured setting rows into a header/footer recycler list, with one row layout for every
 * item. Each row shows its title. Only when it has a non-blank jumpLink does it also get an arrow
 * and a debounced click that opens the link through IPluginLink.
 */
package com.netease.android.cloudgame.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.data.ConfigSettingItem
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import app.ui.binding2.SettingItemBinding
import app.res2.ServiceLocator

class MineUISettingAdapter(context: Context):
    HeaderFooterRecyclerAdapter<MineUISettingAdapter.MineUISettingViewHolder, ConfigSettingItem>(context) {

    override fun onBindItem(holder: MineUISettingViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bind(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): MineUISettingViewHolder {
        return MineUISettingViewHolder(
            SettingItemBinding.inflate(LayoutInflater.from(context)))
    }

    /**
     * Every item returns the same view type, the row layout id.
     */
    override fun getItemType(position: Int): Int {
        return R.layout.main_ui_setting_item
    }

    inner class MineUISettingViewHolder(
        private val binding: SettingItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(i: Int) {
            // The adapter position goes through toDataPosition before indexing items, because
            // adapter positions and item indices can differ in a header/footer adapter.
            val item = items[toDataPosition(i)]
            binding.settingTitle.text = item.title
            binding.settingArrow.visibility = if (item.jumpLink.isNullOrBlank()) View.GONE else View.VISIBLE
            if (!item.jumpLink.isNullOrBlank()) {
                binding.root.setDebouncedClickListener {
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, item.jumpLink)
                }
            } else {
                // Holders are recycled, so a row without a link must clear any listener and
                // clickable state left by an earlier bind.
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
            }
        }
    }
}
