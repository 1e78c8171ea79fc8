/*
 * Shows the creative workshop row, an inner list of workshop tools whose more link always shows
 * and opens the workshop link instead of the base web page. Each holder owns its own inner
 * adapter, while all holders from one delegate share a view pool. bindModel skips the refresh and
 * the show report when an equal item is bound again.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setRoundCorners
import app.binding5.TextRecyclerBinding
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder

class CreativeWorkshopDelegate(tabId: String?) : BaseRecommendDelegate<CreativeWorkshopDelegate.CreativeWorkshopViewHolder, RecommendationInfo>(tabId) {
    /**
     * Shared by every holder this delegate creates, so inner lists reuse tool views across rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.CREATIVE_WORKSHOP.ordinal
    }

    override fun onMoreClick(item: RecommendationInfo) {
        LinkOpener.open(context, LinkOpener.Links.workshop())
    }

    override fun bindViewHolder(holder: CreativeWorkshopViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        // Set before super.bindViewHolder because the base reads item.more to choose the more
        // view's visibility; this also changes the item object itself.
        item.more = true  // 创意工坊一直显示更多入口
        super.bindViewHolder(holder, item, payloads)
        holder.bindModel(item)
    }

    override fun createViewHolder(group: ViewGroup): CreativeWorkshopViewHolder {
        return CreativeWorkshopViewHolder(TextRecyclerBinding.inflate(layoutInflater, group, false))
    }

    inner class CreativeWorkshopViewHolder(private val binding: TextRecyclerBinding) : BaseViewHolder(binding.root) {
        private val adapter = GameCreativeWorkshopAdapter(itemView.context)
        private var boundItem: RecommendationInfo? = null

        init {
            binding.titleText.setRoundCorners(dp2px(11))
            binding.recyclerView.setRecycledViewPool(recycledViewPool)
            binding.recyclerView.addItemDecoration(GridSpacingItemDecoration().setSpacingWithBottom(dpToPx(4, context), dpToPx(5, context), 0))
            binding.recyclerView.adapter = adapter
        }

        fun bindModel(item: RecommendationInfo) {
            // Compared with ==, so a rebind with an equal item neither refreshes the list nor
            // sends the show report again.
            if (boundItem == item) {
                return
            }
            boundItem = item

            // A null tool list becomes empty, which clears the previous row's tools instead of
            // keeping them.
            adapter.setItems(item.creativeWorkshops ?: listOf())
            adapter.notifyDataSetChanged()

            ReportServiceHolder.getService().userV2("creative_tool_show", mapOf(
                "tools" to (item.creativeWorkshops ?: listOf()).map { it.name },
                "page" to "recommend",
            ))
        }
    }
}
