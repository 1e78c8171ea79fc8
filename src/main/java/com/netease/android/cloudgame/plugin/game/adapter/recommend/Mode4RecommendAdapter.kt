/*
 * Shows one recommendation as a row of game views from GameMode4Adapter.createView, added straight
 * into the binding's contentLayout. Each view is 128dp wide with wrap-content height. bind
 * rebuilds the row only when a different info arrives.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import android.widget.LinearLayout
import app.binding5.LinearPairThreeBinding
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.utils.dpToPx

class Mode4RecommendAdapter(tabId: String) :
    BaseRecommendDelegate<Mode4RecommendAdapter.Mode4ViewHolder, RecommendationInfo>(tabId) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL4.ordinal
    }

    override fun bindViewHolder(holder: Mode4ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bind(item)
    }

    override fun createViewHolder(group: ViewGroup): Mode4ViewHolder {
        val mode4ViewHolder = Mode4ViewHolder(LinearPairThreeBinding.inflate(layoutInflater, group, false))

        return mode4ViewHolder
    }

    inner class Mode4ViewHolder(val binding: LinearPairThreeBinding)
        : BaseRecommendDelegate.BaseViewHolder(binding.root) {

        private var data: RecommendationInfo? = null

        fun bind(info: RecommendationInfo) {
            // This info is already laid out, so skipping avoids removing and re-creating every
            // game view.
            if (data == info) {
                return
            }
            data = info

            // The layout is cleared first so a rebind never appends to the previous info's views.
            // Null games leaves it empty.
            binding.contentLayout.removeAllViews()
            info.games?.forEachIndexed { index, game ->
                val view = GameMode4Adapter.createView(itemView.context, binding.contentLayout, info, game)
                binding.contentLayout.addView(
                    view,
                    LinearLayout.LayoutParams(128.dpToPx(), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        leftMargin = 6.dpToPx()
                        rightMargin = 6.dpToPx()
                        // 6dp per side puts 12dp between neighbours and none at the row's outer
                        // edges. For a single game, only the left margin is zeroed, because
                        // else-if skips the last-item check.
                        if (index == 0) {
                            leftMargin = 0
                        } else if (index == info.games!!.size - 1) {
                            rightMargin = 0
                        }
                    }
                )
            }
        }
    }

}
