/*
 * Shows a recommendation row as a horizontal strip of broadcast cards fetched for that row. The
 * delegate inflates a HorizontalScrollBinding into a ViewHolder. On each bind it passes the item
 * to the holder, together with a callback that calls notifyItemChanged for that holder when the
 * fetch yields no broadcasts or fails. The holder clears its cards and its record of shown
 * indexes, then asks the broadcast service for the topic. On a non-empty reply it fills the
 * header, the optional more link and one card per feed item, and card exposure is reported once
 * per child index per bind, first after layout and then on each scroll change.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import broadcast2.BroadcastService
import com.netease.android.cloudgame.api.broadcast.model.RecommendBroadcastFeedItem
import com.netease.android.cloudgame.commonui.view.CustomHorizontalScrollView
import com.netease.android.cloudgame.plugin.game.view.GameRecommendBroadcastItemView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners
import app.binding5.HorizontalScrollBinding
import app.ids.GameModule
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator
import java.util.HashMap
import java.util.HashSet

class RecommendModel12Delegate(
    source: String?
) : BaseRecommendDelegate<RecommendModel12Delegate.ViewHolder, RecommendationInfo>(source) {

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.MODEL12.ordinal
    }

    override fun bindViewHolder(
        holder: ViewHolder,
        item: RecommendationInfo,
        payloads: List<Any>
    ) {
        super.bindViewHolder(holder, item, payloads)
        // The lambda is the holder's onEmpty callback; it runs on an empty broadcast list or on a
        // failed request.
        holder.bind(item) {
            notifyItemChanged(holder)
        }
    }

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val binding = HorizontalScrollBinding.inflate(layoutInflater, parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(
        val binding: HorizontalScrollBinding
    ) : BaseRecommendDelegate.BaseViewHolder(binding.root) {
        /**
         * Last item given to bind; it lets bind skip an equal item and lets the reply handler drop
         * answers for an item the holder no longer shows. It stays null until the first bind.
         */
        private var item: RecommendationInfo? = null
        /**
         * Set from the last non-empty reply; reportCardShow maps visible child indexes into it to
         * find broadcast ids.
         */
        private var broadcastList: List<RecommendBroadcastFeedItem>? = null
        /**
         * Child indexes already reported since the last bind; HashSet.add returning false filters
         * out repeats.
         */
        private val shownIds = HashSet<Int>()

        init {
            binding.titleText.setRoundCorners(dpToPx(11))
            (binding.root.layoutParams as? RecyclerView.LayoutParams)?.let {
                it.leftMargin = dpToPx(16)
                it.rightMargin = dpToPx(16)
            }
            // The strip height matches the card height chosen per card in bind: 118dp on the
            // isApkNew path, 141dp otherwise.
            binding.tabContainer.updateLayoutParams {
                height = if (GameModule.getInstance().isApkNew()) {
                    dpToPx(118)
                } else dpToPx(141)
            }
            binding.scrollView.onScrollChildListener = object :
                    CustomHorizontalScrollView.OnScrollChildListener {
                override fun onScrollChange(visibleChildren: List<Int>) = reportCardShow(visibleChildren)
            }
        }

        fun bind(item: RecommendationInfo, onEmpty: (Unit) -> Unit) {
            // Rebinding an item equal to the current one keeps the existing cards and sends no new
            // request.
            if (this.item == item) return
            this.item = item
            // Old cards and the shown-index record are cleared before the request, so the new
            // item's cards are reported again from index 0.
            binding.tabContainer.removeAllViews()
            shownIds.clear()
            // A null objId is sent as an empty string. The reply handler returns at once when
            // another item has been bound meanwhile; the failure handler calls onEmpty without
            // that check.
            ServiceLocator.getService(
                "broadcast",
                BroadcastService::class.java
            ).getRecommendTopic(item.objId ?: "",
                request@{ response ->
                    if (this.item != item) return@request
                    // Only a reply with at least one broadcast builds cards; an empty list goes to
                    // onEmpty instead.
                    if (response.broadcastList.isNotEmpty()) {
                        if (!response.jumpTopic.isNullOrEmpty()) {
                            // The more link shows only when the reply names a jump topic and is
                            // hidden otherwise, so a reused holder does not keep a link from an
                            // earlier item.
                            moreView?.setVisibility(View.VISIBLE)

                            val jumpTopic = response.jumpTopic
                            moreView?.setDebouncedClickListener { view ->
                                Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                                    .withString("TOPIC_CONTENT", jumpTopic)
                                    .withString("LOG_SOURCE", "recommend_broadcast")
                                    .navigation(view.context)
                            }
                        } else {
                            moreView?.setVisibility(View.GONE)
                        }
                        binding.rightText.text = response.title
                        binding.leftText.text = response.subTitle

                        broadcastList = response.broadcastList

                        // Each feed item becomes one card, and only cards after the first get an
                        // 8dp left margin. For three cards on the isApkNew path, the strip content
                        // is 3 × 252 + 2 × 8 = 772dp wide.
                        response.broadcastList.forEachIndexed { index, broadcastFeedItem ->
                            val view = GameRecommendBroadcastItemView(binding.root.context)
                            view.source = "recommend_broadcast"
                            view.bindData(broadcastFeedItem)
                            view.onClickPlayListener = object : GameRecommendBroadcastItemView.OnClickPlayListener {
                                override fun onPlayClick(item: RecommendBroadcastFeedItem) {
                                    view.openGame(item)

                                    ReportServiceHolder.getService().reportEvent("recommend_broadcast_gamestart", HashMap<String, Any?>().also {
                                        it["broadcast_id"] = item.broadcastId.orEmpty()
                                        it["gamecode"] = item.gameCode.orEmpty()
                                        // Type is 2 on the isApkNew path and 1 otherwise, the same
                                        // rule every event in this file uses.
                                        it["type"] = if (GameModule.getInstance().isApkNew()) 2 else 1
                                    })
                                }
                            }
                            val layoutParams = if (GameModule.getInstance().isApkNew()) {
                                LinearLayout.LayoutParams(dpToPx(252), dpToPx(118)).apply {
                                    if (index > 0) {
                                        leftMargin = dpToPx(8)
                                    }
                                }
                            } else {
                                LinearLayout.LayoutParams(dpToPx(260), dpToPx(141)).apply {
                                    if (index > 0) {
                                        leftMargin = dpToPx(8)
                                    }
                                }
                            }
                            binding.tabContainer.addView(
                                view,
                                layoutParams
                            )
                        }

                        // Posted so getVisibleChildren runs after the new cards are laid out; this
                        // reports the first visible cards without waiting for a scroll.
                        binding.scrollView.post {
                            reportCardShow(binding.scrollView.getVisibleChildren())
                        }

                        ReportServiceHolder.getService().reportEvent("recommend_topic_show", HashMap<String, Any?>().also {
                            it["topic"] = response.jumpTopic.orEmpty()
                            it["type"] = if (GameModule.getInstance().isApkNew()) 2 else 1
                        })
                    } else {
                        onEmpty(Unit)
                    }
                },
                { _, _ ->
                    onEmpty(Unit)
                })
        }

        private fun reportCardShow(list: List<Int>) {
            // The scroll listener is attached in init and can fire before any bind, when there is
            // no item.
            if (item == null) {
                return
            }
            // Nothing is reported when no card is newly visible.
            val newList = list.filter { shownIds.add(it) }
            if (newList.isEmpty()) return

            ReportServiceHolder.getService().reportEvent("broadcast_card_show", HashMap<String, Any?>().also {
                // Indexes are mapped to broadcast ids, and getOrNull yields null for an index
                // outside broadcastList. Example: shownIds {0, 1} and visible [1, 2] give newList
                // [2], so only the id at index 2 is sent.
                it["ids"] = newList.map { broadcastList?.getOrNull(it)?.broadcastId }
                it["source"] = "recommend"
                it["type"] = if (GameModule.getInstance().isApkNew()) 2 else 1
            })
        }
    }
}
