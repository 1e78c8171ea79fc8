/*
 * Builds a row by adding one view per game from GameMode1Adapter.createView into a linear layout,
 * with a thin divider view between neighbouring games. bindModel skips the rebuild when an equal
 * item is bound again.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import app.binding5.LinearContent2Binding
import app.ids.ColorIds
import app.recommend.RecommendationInfo

class Model1Delegate(tabId: String?) : BaseRecommendDelegate<Model1Delegate.Model1ViewHolder, RecommendationInfo>(tabId) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL1.ordinal
    }

    override fun bindViewHolder(holder: Model1ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bindModel(item)
    }

    override fun createViewHolder(group: ViewGroup): Model1ViewHolder {
        return Model1ViewHolder(LinearContent2Binding.inflate(layoutInflater, group, false))
    }

    inner class Model1ViewHolder(val binding: LinearContent2Binding) : BaseViewHolder(binding.root) {
        private var boundItem: RecommendationInfo? = null

        fun bindModel(item: RecommendationInfo) {
            if (boundItem == item) {
                return
            }
            boundItem = item

            // Clearing first keeps a recycled holder from mixing the previous item's games and
            // dividers with the new ones.
            binding.contentLayout.removeAllViews()
            item.games?.forEachIndexed { index, game ->
                val itemView = GameMode1Adapter.createView(this.itemView.context, binding.contentLayout, item, game)
                binding.contentLayout.addView(itemView)
                // A divider follows every game except the last, so n games give n - 1 dividers.
                // For example, three games produce game, divider, game, divider, game. Each
                // divider spans the full width, is 0.5 dp tall and uses the divider colour.
                if (index != item.games!!.size - 1) {
                    binding.contentLayout.addView(
                        View(this.itemView.context).apply {
                            setBackgroundColor(getColor(ColorIds.divider))
                        },
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            dpToPx(0.5f)
                        )
                    )
                }
            }
        }
    }
}
