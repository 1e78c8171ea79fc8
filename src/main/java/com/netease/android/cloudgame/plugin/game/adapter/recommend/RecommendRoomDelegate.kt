/*
 * Shows a row of live game rooms recommended for the item's main recommendation id, loaded at bind
 * time through the livegame service. The cover picks one of two title images by comparing the
 * item's recommendation mode with the models listed for RECOMMEND_ROOM, and the same comparison
 * picks the exposure event. On a non-empty response the holder installs a room click listener,
 * fills the inner list and shows the more view. On an empty response or an error, the callback
 * asks the delegate to notify the row as changed. The more link opens the live homepage and
 * reports its source.
 */
package com.netease.android.cloudgame.plugin.game.adapter.recommend

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.activityresult.ApplicationHolder
import com.netease.android.cloudgame.api.livegame.adapter.RoomInfoListAdapter
import com.netease.android.cloudgame.api.livegame.model.GameRoomRecommendResp
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.EdgeSpacingItemDecoration
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dp2px
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setRoundCorners
import app.binding5.ProfileListBinding
import app.ids.ColorIds
import app.ids.DrawableIds
import app.livegame.LiveRoomApi
import app.recommend.RecommendationInfo
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

class RecommendRoomDelegate(tabId: String?) : BaseRecommendDelegate<RecommendRoomDelegate.RoomViewHolder, RecommendationInfo>(tabId) {
    /**
     * Shared by all room rows, so their inner lists reuse one pool of room views.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    override fun getViewType(): Int {
        return GameRecommendAdapter.ViewType.RECOMMEND_ROOM.ordinal
    }

    override fun onMoreClick(item: RecommendationInfo) {
        LinkOpener.open(context, LinkOpener.Links.liveHomepage())
        ApplicationHolder.getReportService().userV2("live_homepage", mapOf("from" to "index_recommend"))
    }

    override fun bindViewHolder(holder: RoomViewHolder, item: RecommendationInfo, payloads: List<Any>) {
        super.bindViewHolder(holder, item, payloads)
        // An empty or failed room fetch calls back here, asking the adapter to refresh this
        // holder's row.
        holder.bindModel(item) {
            notifyItemChanged(holder)
        }
    }

    override fun createViewHolder(group: ViewGroup): RoomViewHolder {
        return RoomViewHolder(ProfileListBinding.inflate(layoutInflater, group, false))
    }

    inner class RoomViewHolder(private val binding: ProfileListBinding) : BaseViewHolder(binding.root) {
        private val adapter = RoomInfoListAdapter(itemView.context)
        private var boundItem: RecommendationInfo? = null

        init {
            binding.nameText.setRoundCorners(dp2px(11))
            // Item animations are turned off and the list gets a minimum height of 158 dp, so it
            // keeps its space before rooms arrive. Each room view is 168 dp wide.
            binding.list.itemAnimator = null
            binding.list.setRecycledViewPool(recycledViewPool)
            binding.list.addItemDecoration(EdgeSpacingItemDecoration(right = dp2px(12), bottom = dp2px(8)))
            binding.list.minimumHeight = dp2px(158)
            adapter.setItemWidth(dp2px(168))
            adapter.setPlaceholder(colorDrawable(ColorIds.placeholderBackground))
            binding.list.adapter = adapter
        }

        fun getAdapter(): RoomInfoListAdapter {
            return adapter
        }

        fun bindModel(item: RecommendationInfo, callback: (Unit) -> Unit) {
            if (boundItem == item) {
                return
            }
            boundItem = item

            // Only an exact match with models[0] selects the mode 8 title image. Any other mode,
            // including null or models[1], gets the mode 9 image.
            val isMode8 = item.recommendationMode == GameRecommendAdapter.ViewType.RECOMMEND_ROOM.models[0]
            binding.coverImage.setImageResource(if (isMode8) DrawableIds.roomTitleMode8 else DrawableIds.roomTitleMode9)

            ServiceLocator.getService("livegame", LiveRoomApi::class.java).getGameRoomRecommend(item.mainRecommendationId, {
                // The response is applied only if this holder is still bound to the same item, so
                // a late reply for an earlier item does not overwrite a recycled row.
                if (boundItem == item) {
                    this@RoomViewHolder.handleRoomsResponse(this@RoomViewHolder, item, callback, it)
                }
            }, { _, _ ->
                handleRoomsError(callback)
            })
        }

        private fun handleRoomsResponse(holder: RoomViewHolder, item: RecommendationInfo, callback: (Unit) -> Unit, resp: GameRoomRecommendResp) {
            val roomList = resp.roomList
            if (roomList.isNotEmpty()) {
                holder.moreView?.visibility = View.VISIBLE

                val mode = item.recommendationMode
                val type = GameRecommendAdapter.ViewType.RECOMMEND_ROOM
                // Only models[0] and models[1] send an exposure event, each carrying the list of
                // room ids. Any other mode reports nothing but still fills the list.
                when(mode) {
                    type.models[0] -> {
                        ApplicationHolder.getReportService()
                            .userV2("index_recommend_room_expose_mode8", mapOf(
                                "room_ids" to roomList.map { it.roomId })
                            )
                    }
                    type.models[1] -> {
                        ApplicationHolder.getReportService()
                            .userV2("index_recommend_room_expose_mode9", mapOf(
                                "room_ids" to roomList.map { it.roomId })
                            )
                    }
                }

                // The listener is replaced on each response and captures this item, so the click
                // report uses the mode of the item that supplied these rooms.
                holder.getAdapter().setOnRoomClickListener(object : RoomInfoListAdapter.OnRoomClickListener {
                    override fun onRoomClick(room: LiveGameRoom) {
                        // The detail event is sent only when enterRoom reports code 0, and other
                        // codes send nothing here. Null room fields go through nullToEmpty, and a
                        // null mode is reported as an empty string.
                        holder.getAdapter().enterRoom(room) { code ->
                            if (code == 0) {
                                ReportServiceHolder.getService().userV2("live_room_detail", mapOf(
                                    "room_id" to nullToEmpty(room.roomId),
                                    "host_user_id" to nullToEmpty(room.hostUserId),
                                    "source" to "game_tab_recommend",
                                    "model" to (item.recommendationMode ?: ""),
                                    "game_code" to nullToEmpty(room.gameCode),
                                ))
                            }
                        }
                    }
                })
                // The rooms are set after the listener, so the new list is shown with its click
                // handling already in place.
                holder.getAdapter().setItems(roomList)
                holder.getAdapter().notifyDataSetChanged()
            } else {
                callback(Unit)
            }
        }

        private fun handleRoomsError(callback: (Unit) -> Unit) {
            callback(Unit)
        }
    }
}
