/*
 * Builds a row by creating one view per game with GameMode11Adapter.createView and adding it to a
 * linear layout, without an inner RecyclerView. bindModel rebuilds the children only when an item
 * that is not equal to the last one arrives.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import android.widget.LinearLayout
import com.netease.android.cloudgame.utils.toPx
import app.binding5.LinearPairBinding
import app.recommend.RecommendationInfo

class Model11Delegate(tabId: String?) : BaseRecommendDelegate<Model11Delegate.Model11ViewHolder, RecommendationInfo>(tabId) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL11.ordinal
    }

    override fun bindViewHolder(holder: Model11ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bindModel(item)
    }

    override fun createViewHolder(group: ViewGroup): Model11ViewHolder {
        return Model11ViewHolder(LinearPairBinding.inflate(layoutInflater, group, false))
    }

    inner class Model11ViewHolder(val binding: LinearPairBinding) : BaseViewHolder(binding.root) {
        private var boundItem: RecommendationInfo? = null

        fun bindModel(item: RecommendationInfo) {
            if (boundItem == item) {
                return
            }
            boundItem = item

            // Children are removed first so a recycled holder keeps no views from the previous
            // item, and a null game list leaves the layout empty.
            binding.contentLayout.removeAllViews()
            item.games?.forEachIndexed { index, game ->
                val itemView = GameMode11Adapter.createView(this.itemView.context, binding.contentLayout, item, game)
                binding.contentLayout.addView(
                    itemView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Each game gets 6 converted by toPx on both sides, with the outer edges
                        // zeroed. For three games, the first gets left 0 and right 6, the middle 6
                        // and 6, and the last 6 and 0. With a single game only the left margin is
                        // zeroed, because the else branch is not reached.
                        leftMargin = 6.toPx()
                        rightMargin = 6.toPx()
                        if (index == 0) {
                            this.leftMargin = 0
                        } else if (index == item.games!!.size - 1) {
                            this.rightMargin = 0
                        }
                    }
                )
            }
        }
    }
}
