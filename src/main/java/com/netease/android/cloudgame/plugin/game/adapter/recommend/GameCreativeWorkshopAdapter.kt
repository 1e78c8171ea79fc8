/*
 * Shows creative workshop entries in a header/footer recycler list. Each holder keeps its bound
 * item in a lateinit field, and the click handler created in init reads that field, so bind must
 * run before any click. Tapping the title opens the item's link through IPluginLink and reports a
 * click event with the name, url and page; a null or empty link does nothing. bind shows an
 * optional corner-mark image, the icon and the name.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding5.GameCard2Binding
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.dpSize
import com.netease.android.cloudgame.utils.setCornerRadius
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.ids.ColorIds
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class GameCreativeWorkshopAdapter(mContext: Context) : HeaderFooterRecyclerAdapter<GameCreativeWorkshopAdapter.ViewHolder, RecommendationInfo.CreativeWorkshop>(mContext) {
    inner class ViewHolder(private val binding: GameCard2Binding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Assigned in bind; the click listener reads it, so a click before the first bind would
         * throw.
         */
        private lateinit var item: RecommendationInfo.CreativeWorkshop

        init {
            // Corner radius and listener are set once per holder, not on every bind.
            binding.titleText.setCornerRadius(dpSize(14).toFloat())
            binding.titleText.setDebouncedClickListener {
                // 此链接亦用于统计
                if (!item.link.isNullOrEmpty()) {
                    // The same link is also sent in the report below; name and link fall back to
                    // empty strings there.
                    ServiceLocator.get(IPluginLink::class.java).openLink(context, item.link)

                    ReportServiceHolder.getService().userV2(
                        "creative_tool_click", hashMapOf(
                            "tool_name" to (item.name ?: ""),
                            "tool_url" to (item.link ?: ""),
                            "page" to "recommend"
                        )
                    )
                }
            }
        }

        fun bind(item: RecommendationInfo.CreativeWorkshop) {
            this.item = item
            // The corner mark is hidden when missing or empty; otherwise it is shown and loaded
            // with a placeholder color.
            if (item.cornerMark.isNullOrEmpty()) {
                binding.leftImage.setVisibility(View.GONE)
            } else {
                binding.leftImage.setVisibility(View.VISIBLE)
                ImageLoader.glideLoader.displayUrlWithPlaceholder(
                    context,
                    binding.leftImage,
                    item.cornerMark,
                    ColorIds.imagePlaceholder
                )
            }
            ImageLoader.glideLoader.displayUrlWithPlaceholder(
                context,
                binding.rightImage,
                item.icon,
                ColorIds.imagePlaceholder
            )
            binding.infoText.text = item.name
        }
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Maps the adapter position, which includes headers, to the data index.
        holder.bind(items[toDataPosition(position)])
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(GameCard2Binding.inflate(LayoutInflater.from(context), parent, false))
    }

    /**
     * Every row uses the single view type 0.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }
}
