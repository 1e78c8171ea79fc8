/*
 * Shows one recommendation as a row of game views from GameMode3Adapter.createView, added straight
 * into the binding's contentLayout without an inner RecyclerView. Each view is 80 by 160dp. bind
 * rebuilds the row only when a different info arrives.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import android.widget.LinearLayout
import app.binding5.LinearPairTwoBinding
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.utils.dpToPx

class Mode3RecommendAdapter(tabId: String) :
    BaseRecommendDelegate<Mode3RecommendAdapter.Mode3ViewHolder, RecommendationInfo>(tabId) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL3.ordinal
    }

    override fun bindViewHolder(holder: Mode3ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bind(item)
    }

    override fun createViewHolder(group: ViewGroup): Mode3ViewHolder {
        val mode3ViewHolder = Mode3ViewHolder(
            LinearPairTwoBinding.inflate(layoutInflater, group, false)
        )

        return mode3ViewHolder
    }

    inner class Mode3ViewHolder(val binding: LinearPairTwoBinding)
        : BaseRecommendDelegate.BaseViewHolder(binding.root) {

        private var data: RecommendationInfo? = null

        fun bind(info: RecommendationInfo) {
            if (data == info) {
                return
            }
            data = info

            // Views are rebuilt from scratch for each new info, so no earlier game view survives a
            // rebind.
            binding.contentLayout.removeAllViews()
            // Null games leaves the row empty after the clear above.
            info.games?.forEachIndexed { index, game ->
                val view = GameMode3Adapter.createView(itemView.context, binding.contentLayout, info, game)
                binding.contentLayout.addView(
                    view,
                    LinearLayout.LayoutParams(80.dpToPx(), 160.dpToPx()).apply {
                        leftMargin = 4.dpToPx()
                        rightMargin = 4.dpToPx()
                        // Each view gets 4dp per side, so neighbours sit 8dp apart. The first view
                        // loses its left margin and the last loses its right. With a single game,
                        // only the left margin is zeroed, because else-if skips the last-item
                        // branch.
                        if (index == 0) {
                            leftMargin = 0.dpToPx()
                        } else if (index == info.games!!.size - 1) {
                            rightMargin = 0.dpToPx()
                        }
                    }
                )
            }
        }
    }

}
