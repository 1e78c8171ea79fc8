/*
 * Shows a row whose entries are fetched at bind time from the account service rather than carried
 * by the recommendation item. The holder calls fetchGameList with 5. A non-empty result fills the
 * inner list and shows the more view. An empty result or an error invokes the callback, which the
 * delegate turns into notifyItemChanged for that holder. The more click is overridden to do
 * nothing.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.EdgeSpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.dp2px
import app.binding5.ScrollListBinding
import app.recommend.RecommendationInfo
import app.res2.ServiceLocator

class RecommendModel7Delegate(tabId: String?) : BaseRecommendDelegate<RecommendModel7Delegate.Model7ViewHolder, RecommendationInfo>(tabId) {
    /**
     * The inner lists of every row this delegate creates reuse one pool of item views.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL7.ordinal
    }

    /**
     * The callback captures this holder, so an empty or failed fetch asks the adapter to rebind
     * this same row.
     */
    override fun bindViewHolder(holder: Model7ViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        holder.bindModel(item) {
            notifyItemChanged(holder)
        }
    }

    override fun createViewHolder(group: ViewGroup): Model7ViewHolder {
        return Model7ViewHolder(ScrollListBinding.inflate(layoutInflater, group, false))
    }

    override fun onMoreClick(item: RecommendationInfo) {
    }

    inner class Model7ViewHolder(private val binding: ScrollListBinding) : BaseViewHolder(binding.root) {
        private val adapter = GameMode7Adapter(itemView.context)
        private var boundItem: RecommendationInfo? = null

        init {
            binding.list.setRecycledViewPool(recycledViewPool)
            binding.list.addItemDecoration(EdgeSpacingItemDecoration(right = dp2px(8)))
            binding.list.adapter = adapter
        }

        /**
         * The fetch starts only when the item is not equal to the last one bound, so rebinding the
         * same item neither refetches nor touches the list.
         */
        fun bindModel(item: RecommendationInfo, callback: (Unit) -> Unit) {
            if (boundItem == item) {
                return
            }
            boundItem = item

            ServiceLocator.getService("account", IAccountService::class.java)
                .fetchGameList(5,
                    {
                        handleRecommendResult(this@Model7ViewHolder, callback, it)
                    },
                    { _, _ ->
                        handleRecommendError(callback)
                    })
        }

        private fun handleRecommendResult(holder: Model7ViewHolder, callback: (Unit) -> Unit, list: List<FriendInfo>) {
            // Only a non-empty list makes the more view visible here, which can reveal it after
            // the base bind hid it because item.more was false.
            if (list.isNotEmpty()) {
                holder.moreView?.visibility = View.VISIBLE
                holder.adapter.setItems(list)
                holder.adapter.notifyDataSetChanged()
            } else {
                callback(Unit)
            }
        }

        private fun handleRecommendError(callback: (Unit) -> Unit) {
            callback(Unit)
        }
    }
}
