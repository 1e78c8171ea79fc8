/*
 * Shows one recommendation in an inner RecyclerView driven by GalleryLayoutManager, with gallery
 * snapping and five visible items. The holder's init configures the list once against the
 * delegate-wide view pool. bind pads a short, nonempty game list by repetition to at least five
 * entries, then hands it to GameMode5Adapter.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding5.RecyclerLinearTwoBinding
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.commonui.layoutmanager.GalleryLayoutManager
import kotlin.math.ceil

class Mode5RecommendAdapter(tabId: String) :
    BaseRecommendDelegate<Mode5RecommendAdapter.Mode5ViewHolder, RecommendationInfo>(tabId) {

    /**
     * Every holder's inner list from this delegate uses this pool, so item views can be reused
     * between rows.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL5.ordinal
    }

    override fun bindViewHolder(holder: Mode5ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bind(item)
    }

    override fun createViewHolder(group: ViewGroup): Mode5ViewHolder {
        val mode5ViewHolder = Mode5ViewHolder(RecyclerLinearTwoBinding.inflate(layoutInflater, group, false))

        return mode5ViewHolder
    }

    inner class Mode5ViewHolder(private val binding: RecyclerLinearTwoBinding)
        : BaseRecommendDelegate.BaseViewHolder(binding.root) {

        private val adapter = GameMode5Adapter(itemView.context)
        private val spanCount = 5

        private var data: RecommendationInfo? = null

        init {
            val manager = GalleryLayoutManager()
            manager.useGallerySnap = true
            manager.setVisibleCount(spanCount)
            manager.attachToRecyclerView(binding.recyclerView)

            binding.recyclerView.setRecycledViewPool(sharedPool)
            binding.recyclerView.itemAnimator = null
            binding.recyclerView.isNestedScrollingEnabled = false
            binding.recyclerView.adapter = adapter
        }

        fun bind(info: RecommendationInfo) {
            if (data == info) {
                return
            }
            data = info

            // Null games becomes empty, which the range check below leaves unpadded.
            var games = info.games ?: emptyList()
            // 填充到spanCount个
            if (games.size in 1 until spanCount) {
                // Range 1 until 5 skips empty lists, which avoids dividing by zero, and lists of
                // five or more. For 2 games, ceil(3 / 2) = 2 copies are added, giving 2 + 4 = 6
                // items. For 4 games, ceil(1 / 4) = 1 copy is added, giving 8 items.
                val repeat = ceil((spanCount - games.size) / games.size.toFloat()).toInt()
                games = ArrayList<RecommendationInfo.GameRecommendItem>(games).apply {
                    repeat(repeat) {
                        // Here games is still the original list, because the padded list is
                        // assigned only after apply returns.
                        addAll(games)
                    }
                }
            }
            adapter.setItems(games)
            adapter.setRecommendation(info)
            adapter.notifyDataSetChanged()
        }
    }

}
