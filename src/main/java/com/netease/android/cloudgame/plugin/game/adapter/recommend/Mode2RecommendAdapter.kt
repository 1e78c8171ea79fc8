/*
 * Shows one recommendation as a horizontal inner RecyclerView of games. The holder's init sets up
 * spacing, snapping, the delegate-wide view pool and a GameMode2Adapter once. bind then feeds the
 * row's games and recommendation into that adapter, and does nothing when the same info arrives
 * again.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.binding5.RecyclerOnlyBinding
import app.recommend.RecommendationInfo
import com.netease.android.cloudgame.utils.dpToPx

class Mode2RecommendAdapter(tabId: String) :
    BaseRecommendDelegate<Mode2RecommendAdapter.Mode2ViewHolder, RecommendationInfo>(tabId) {

    /**
     * Every holder's inner list from this delegate uses this pool, so game item views leaving one
     * row can be reused in another.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int {
        // The enum ordinal is the key, so reordering ViewType changes the value this delegate
        // answers to.
        return GameRecommendAdapter.ViewType.MODEL2.ordinal
    }

    override fun bindViewHolder(holder: Mode2ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bind(item)
    }

    override fun createViewHolder(group: ViewGroup): Mode2ViewHolder {
        val mode2ViewHolder = Mode2ViewHolder(RecyclerOnlyBinding.inflate(layoutInflater, group, false))

        return mode2ViewHolder
    }

    inner class Mode2ViewHolder(private val binding: RecyclerOnlyBinding)
        : BaseRecommendDelegate.BaseViewHolder(binding.root) {

        private val adapter = GameMode2Adapter(itemView.context)

        private var data: RecommendationInfo? = null

        init {
            binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    outRect.set(0, 0, 8.dpToPx(), 0)
                }
            })

            binding.recyclerView.apply {
                object : LinearSnapHelper() {
                    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
                        val out = super.calculateDistanceToFinalSnap(layoutManager, targetView)
                        // Null or empty means there is no snap distance, so it is passed through
                        // unchanged.
                        if (out == null || out.isEmpty()) {
                            return out
                        }

                        val adapterPosition = binding.recyclerView.getChildAdapterPosition(targetView)
                        // Only the last item's horizontal snap distance drops by (36 - 4) = 32dp.
                        // At density 2, a 100px distance becomes 100 - 64 = 36px.
                        if (adapterPosition == layoutManager.itemCount - 1) {
                            out[0] -= (36 - 4).dpToPx()
                        }

                        return out
                    }
                }.attachToRecyclerView(binding.recyclerView)
            }

            binding.recyclerView.setRecycledViewPool(sharedPool)
            binding.recyclerView.adapter = adapter
        }

        fun bind(info: RecommendationInfo) {
            // An equal info is already shown, so nothing is reset or redrawn.
            if (data == info) {
                return
            }
            data = info

            // Null games clears the row, and notifyDataSetChanged redraws every inner item.
            adapter.setItems(info.games ?: emptyList())
            adapter.setRecommendation(info)
            adapter.notifyDataSetChanged()

        }
    }

}
