/*
 * Shows creative workshop recommendations as rows of a single view type in a list adapter that can
 * hold header and footer rows. Each view holder sets its rounded corners and debounced click
 * handler once, when it is created. It then keeps the item it last bound, so a click always acts
 * on the row's current item. A click goes to clickListener when one is set; otherwise openLink
 * opens the item's link through the IPluginLink service. Every bind also reports the item to
 * bindListener, which lets an owner track which items were displayed.
 */
package com.netease.android.cloudgame.plugin.creativeworkshop.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import databinding.CreativeWorkshopListItemBinding
import app.recommend.RecommendationInfo.CreativeWorkshop as Recommendation
import resources.R
import app.res2.ServiceLocator

class CreativeWorkshopListAdapter(context: Context) : HeaderFooterRecyclerAdapter<CreativeWorkshopListAdapter.ViewHolder, Recommendation>(context) {

    interface OnItemBoundListener {
        fun onItemBound(item: Recommendation)
    }
    var bindListener: OnItemBoundListener? = null

    interface OnItemClickListener {
        fun onItemClick(item: Recommendation)
    }

    /**
     * Every row uses view type 0, so all rows share the one layout created in onCreateItemHolder.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    override fun onCreateItemHolder(parent: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(CreativeWorkshopListItemBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    var clickListener: OnItemClickListener? = null

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: List<Any>) {
        // The adapter position is converted with toDataPosition before indexing items. Payloads
        // are ignored, so a partial update rebinds the whole row.
        holder.bind(items[toDataPosition(position)])
    }

    inner class ViewHolder(private val binding: CreativeWorkshopListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set by bind, and read by the click handler registered in init, so a click acts on
         * whatever item the recycled holder shows now.
         */
        private lateinit var item: Recommendation
        init {
            binding.content.setCornerRadius(14.dpToPx().toFloat())
            // Without a click listener the item opens its own link.
            binding.content.setDebouncedClickListener {
                clickListener?.onItemClick(this.item) ?: openLink(this.item)
            }
        }

        fun bind(item: Recommendation) {
            this.item = item
            // A null or empty cornerMark hides the badge with GONE, so it takes no space.
            // Otherwise the badge is shown again, because a recycled holder may have hidden it for
            // an earlier item.
            if (item.cornerMark.isNullOrEmpty()) {
                binding.cornerMark.visibility = View.GONE
            } else {
                binding.cornerMark.visibility = View.VISIBLE
                binding.cornerMark.let { ImageLoader.load(context, it, item.cornerMark, R.drawable.placeholder) }
            }
            binding.icon.let { ImageLoader.load(context, it, item.icon, R.drawable.placeholder) }
            binding.name.text = item.name
            binding.simpleIntroduction.setTextOrHide(item.simpleIntroduction)
            binding.introDivider.visibility = if (binding.simpleIntroduction.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            binding.introduction.setTextOrHide(item.introduction)
            // Runs on every bind, including rebinds of the same item when it scrolls back into
            // view, so listeners see duplicates.
            bindListener?.onItemBound(item)
        }
    }

    fun openLink(item: Recommendation) {
        val link = item.link
        // A null or empty link does nothing.
        if (!link.isNullOrEmpty()) {
            ServiceLocator.get(IPluginLink::class.java).openLink(context, link)
        }
    }
}
