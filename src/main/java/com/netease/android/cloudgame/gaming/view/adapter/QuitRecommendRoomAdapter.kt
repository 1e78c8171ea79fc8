/*
 * Binds LiveGameRoom items into banner cards for a RecyclerView built on
 * HeaderFooterRecyclerAdapter. onCreateItemHolder inflates a BannerCardBinding and attaches one
 * click handler per holder, and onBindItem fills the cover, corner badge, title and game icon from
 * the room at that position. Clicks are reported through onRoomClickListener, which the handler
 * reads only when a click fires, so a listener set after rows exist still works. Every row reports
 * view type 0.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding3.BannerCardBinding
import app.resources.ColorRes
import app.resources.DrawableIds
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setRoundCorners

class QuitRecommendRoomAdapter(context: Context): HeaderFooterRecyclerAdapter<QuitRecommendRoomAdapter.RoomViewHolder, LiveGameRoom>(context) {

    /**
     * A null value means clicks are dropped; the handler reads this field on each click, not at
     * bind time.
     */
    var onRoomClickListener: ((LiveGameRoom) -> Unit)? = null

    fun getRooms(): List<LiveGameRoom> {
        return items
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val holder = RoomViewHolder(BannerCardBinding.inflate(LayoutInflater.from(context), parent, false))
        // The listener is attached once per holder, so it looks up the holder's current position
        // on every click instead of capturing a room; otherwise a recycled holder would report the
        // room it was first bound to.
        holder.binding.root.setDebouncedClickListener {
            val pos = toDataPosition(holder.bindingAdapterPosition)
            // getOrNull turns an index outside items into a no-op instead of an exception.
            items.getOrNull(pos)?.let { room ->
                onRoomClickListener?.invoke(room)
            }
        }
        return holder
    }

    override fun onBindItem(holder: RoomViewHolder, position: Int, payloads: List<Any>) {
        // Indexes items directly, so toDataPosition must give a valid index for every item row
        // bound here.
        val room = items[toDataPosition(position)]
        holder.binding.apply {
            // Without a cover URL the generic placeholder is the final image; with one, the
            // placeholder shown while loading depends on whether the room counts as live.
            if (room.coverImage.isNullOrEmpty()) {
                ImageLoader.glideLoader.displayResource(context, bannerImage, DrawableIds.room_cover_placeholder)
            } else {
                // Both conditions are required: isInLive true with an empty gamePlayingId still
                // gets the generic placeholder.
                val isLiveRoom = !room.gamePlayingId.isNullOrEmpty() && room.isInLive
                ImageLoader.glideLoader.displayUrlWithPlaceholder(context, bannerImage, room.coverImage, if (isLiveRoom) DrawableIds.live_room_cover_placeholder else DrawableIds.room_cover_placeholder)
            }
            // Corner badge picked by the room's corner mark type
            val avatarId = when(room.cornerMark) {
                "match" -> DrawableIds.corner_mark_match
                "official" -> DrawableIds.corner_mark_official
                "activity" -> DrawableIds.corner_mark_activity
                else -> 0
            }
            // Unknown or null marks map to 0 and hide the badge; the GONE branch also clears a
            // badge left over from an earlier binding of this recycled holder.
            if (avatarId > 0) {
                avatarImage.visibility = View.VISIBLE
                avatarImage.setBackgroundResource(avatarId)
            }  else {
                avatarImage.visibility = View.GONE
            }
            titleText.text = room.name
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, coverImage, room.gameIcon, ColorRes.colorPlaceholder)
        }
    }

    /**
     * All item rows share type 0, so every row reuses RoomViewHolder.
     */
    override fun getItemType(position: Int): Int {
        return 0
    }

    class RoomViewHolder(val binding: BannerCardBinding): RecyclerView.ViewHolder(binding.root) {

        init {
            // The 8 dp rounding is applied once when the holder is created, not on each bind.
            binding.contentLayout.setRoundCorners(8.dpToPx())
        }
    }
}
