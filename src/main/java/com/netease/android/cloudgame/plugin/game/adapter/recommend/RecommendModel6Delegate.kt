/*
 * Shows the live rooms recommended for one row in a horizontal inner list. Each holder owns a
 * RoomInfoListAdapter and shares one RecycledViewPool with the other rows of the delegate. bind
 * asks LiveRoomApi for rooms by mainRecommendationId, copies the item into RecommendLiveRooms
 * through a JSON round trip and hands the room list to the adapter. An empty list or a failed
 * request calls onEmpty, which asks the delegate to notify that this holder changed. Tapping a
 * room enters it and reports a detail event, and the more action opens the live homepage.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.EdgeSpacingItemDecoration
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.nullToEmpty
import app.binding5.ListContainerBinding
import app.recommend.RecommendLiveRooms
import app.recommend.RecommendationInfo
import app.livegame.LiveRoomApi
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import java.util.HashMap

class RecommendModel6Delegate(source: String?) :
    BaseRecommendDelegate<RecommendModel6Delegate.Model6ViewHolder, RecommendationInfo>(source) {

    /**
     * One pool is shared by the inner lists of all Model6 rows, so room views are recycled across
     * rows. Every list using it has the same RoomInfoListAdapter.
     */
    private val sharedPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int = GameRecommendAdapter.ViewType.MODEL6.ordinal

    /**
     * The more action opens the live homepage and reports it with the fixed origin
     * index_recommend.
     */
    override fun onMoreClick(item: RecommendationInfo) {
        LinkOpener.open(context, LinkOpener.Links.liveHomepage())

        ReportServiceHolder.getService().reportEvent("live_homepage", HashMap<String, Any?>().also {
            it["from"] = "index_recommend"
        })
    }

    override fun bindViewHolder(
        holder: Model6ViewHolder,
        item: RecommendationInfo,
        payloads: List<Any>
    ) {
        super.bindViewHolder(holder, item, payloads)
        holder.bind(item) {
            notifyItemChanged(holder)
        }
    }

    override fun createViewHolder(parent: ViewGroup): Model6ViewHolder {
        val binding = ListContainerBinding.inflate(layoutInflater, parent, false)
        return Model6ViewHolder(binding)
    }

    inner class Model6ViewHolder(
        private val binding: ListContainerBinding
    ) : BaseRecommendDelegate.BaseViewHolder(binding.root) {
        private var item: RecommendationInfo? = null

        /**
         * One adapter per holder, created with the holder and reused by every later bind.
         */
        private val adapter = RoomInfoListAdapter(itemView.context)

        init {
            binding.list.itemAnimator = null
            binding.list.setRecycledViewPool(sharedPool)
            binding.list.addItemDecoration(
                EdgeSpacingItemDecoration(right = dpToPx(8))
            )
            // Keeps the list at least 158dp tall, including before any room is set.
            binding.list.minimumHeight = dpToPx(158)
            adapter.setItemWidth(dpToPx(168))
            binding.list.adapter = adapter
            adapter.setOnRoomClickListener(object : RoomInfoListAdapter.OnRoomClickListener {
                override fun onRoomClick(room: LiveGameRoom) {

                    // enterRoom hands back an Int? result, which decides whether the click is
                    // reported.
                    adapter.enterRoom(
                        room
                    ) {
                        report(room, it)
                    }
                }

                private fun report(
                    room: LiveGameRoom,
                    it: Int?
                ) {
                    // Only a result of 0 is reported; null or any other value sends nothing.
                    if (it == 0) {
                        ReportServiceHolder.getService().reportEvent("live_room_detail", HashMap<String, Any?>().also {
                            it["room_id"] = room.roomId.nullToEmpty()
                            it["host_user_id"] = room.hostUserId.nullToEmpty()
                            it["source"] = "game_tab_recommend"
                            it["model"] = GameRecommendAdapter.ViewType.MODEL6.name
                            it["game_code"] = room.gameCode.nullToEmpty()
                        })
                    }
                }
            })
        }

        fun bind(item: RecommendationInfo, onEmpty: (Unit) -> Unit) {
            if (this.item == item) return
            // The adapter is not cleared here, so the previous item's rooms stay shown until the
            // new reply sets the list.
            this.item = item
            // The success handler returns when another item has been bound meanwhile. The failure
            // handler calls onEmpty only while the same item is still bound.
            ServiceLocator.getService("livegame", LiveRoomApi::class.java).getGameRoomRecommend(
                item.mainRecommendationId,
                { response ->
                    if (this.item != item) return@getGameRoomRecommend
                    if (response.roomList.isNotEmpty()) {
                        // The item is serialized and parsed back as RecommendLiveRooms. If parsing
                        // yields null, the adapter keeps its old rooms and onEmpty is not called.
                        val recommendLiveList = JsonUtil.fromJson(
                            JsonUtil.toJson(item),
                            RecommendLiveRooms::class.java
                        )

                        if (recommendLiveList != null) {
                            recommendLiveList.liveRooms = response.roomList
                            adapter.setItems(recommendLiveList.liveRooms)
                            // setItems is followed by a full refresh of the inner list.
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        onEmpty(Unit)
                    }
                },
                { _, _ ->
                    if (this.item == item) onEmpty(Unit)
                })
        }
    }
}
