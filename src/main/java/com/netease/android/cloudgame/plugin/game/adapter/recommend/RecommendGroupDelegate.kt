/*
 * Renders the GROUP section ("model10") as a nested RecyclerView of groups loaded from the
 * livechat GroupApi. bindViewHolder lets the base class bind first, then starts a load in the
 * holder. Groups that arrive are shown through GroupListAdapter, with the "more" view made
 * visible. An empty result or an error calls back to notifyItemChanged for that holder. A join
 * click reports an event with the group's tid and tags, then opens its group chat. The more button
 * opens the group recommendation link and reports a click.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.commonui.view.EdgeSpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dpToPx
import app.binding5.RecyclerLinearBinding
import groupapi.GroupApi
import app.recommend.RecommendationInfo
import app.res2.ServiceLocator

class RecommendGroupDelegate(tabId: String) :
    BaseRecommendDelegate<RecommendGroupDelegate.ViewHolder, RecommendationInfo>(tabId) {
    /**
     * One pool for this delegate, shared by every row's inner list, so group item views can be
     * reused across rows.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int = GameRecommendAdapter.ViewType.GROUP.ordinal

    override fun onMoreClick(item: RecommendationInfo) {
        LinkOpener.open(context, LinkOpener.Links.groupRecommend())
        ApplicationHolder.getReportService().userV2("index_group_recommend_more_click")
    }

    override fun bindViewHolder(
        holder: ViewHolder,
        item: RecommendationInfo,
        payloads: List<Any>,
    ) {
        super.bindViewHolder(holder, item, payloads)
        // On an empty result or a failure the row is rebound. Because boundItem already equals
        // item, bind then returns early and does not request again.
        holder.bind(item) {
            notifyItemChanged(holder)
        }
    }

    override fun createViewHolder(group: ViewGroup): ViewHolder =
        ViewHolder(RecyclerLinearBinding.inflate(layoutInflater, group, false))

    inner class ViewHolder(private val binding: RecyclerLinearBinding) :
        BaseRecommendDelegate.BaseViewHolder(binding.root) {
        private var boundItem: RecommendationInfo? = null
        private val adapter = GroupListAdapter(itemView.context)

        init {
            // No item animator, so the full notifyDataSetChanged refresh redraws without change
            // animations.
            binding.recyclerView.itemAnimator = null
            binding.recyclerView.addItemDecoration(EdgeSpacingItemDecoration(12.dpToPx()))
            binding.recyclerView.setRecycledViewPool(recycledViewPool)
            // The inner list does not take part in nested scrolling with the outer list.
            binding.recyclerView.isNestedScrollingEnabled = false
            binding.recyclerView.adapter = adapter
        }

        fun bind(
            item: RecommendationInfo,
            onEmpty: (Unit) -> Unit,
        ) {
            // Skip reloading when the same item is bound again
            if (boundItem == item) return
            // Set before the request so the callback can tell whether this holder has since been
            // rebound to another item.
            boundItem = item

            ServiceLocator.getService("livechat", GroupApi::class.java).getMainRecommendGroup(3,
                item.mainRecommendationId.orEmpty(),
                {
                    // The response is dropped if the holder now shows a different item, which
                    // keeps a late reply from filling the wrong row.
                    if (boundItem != item) return@getMainRecommendGroup
                    val groups = it.groups

                    if (groups.isNotEmpty()) {
                        moreView?.visibility = View.VISIBLE
                        // The listener is replaced on every successful load. It reports the join
                        // click with empty strings for missing fields, then jumps to the chat.
                        adapter.joinClickListener = object :
                            GroupListAdapter.OnGroupClickListener {
                            override fun onItemClick(group: GroupRecommendInfo) {
                                ApplicationHolder.getReportService().report(
                                    "group_join_click",
                                    hashMapOf<String, Any>().apply {
                                        put("type", "index_group_recommend")
                                        put("group_tid", group.tid.orEmpty())
                                        put("primary_tag", group.primaryTag.orEmpty())
                                        put("secondary_tag", group.secondaryTags.orEmpty())
                                    })
                                adapter.jumpToGroupChat(group)
                            }
                        }
                        adapter.setItems(groups)
                        adapter.notifyDataSetChanged()
                    } else {
                        onEmpty.invoke(Unit)
                    }
                },
                { _, _ ->
                    onEmpty.invoke(Unit)
                })

        }
    }
}
