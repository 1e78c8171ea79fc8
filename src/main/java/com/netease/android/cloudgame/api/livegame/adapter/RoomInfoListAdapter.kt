package com.netease.android.cloudgame.api.livegame.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.api.livegame.model.LiveGameRoom
import com.netease.android.cloudgame.api.livegame.view.RoomInfoView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.res2.ServiceLocator
import logging.Logger

/**
 * Live room cards (RoomInfoView). A click goes to the OnRoomClickListener when one is set;
 * without one the room is entered. source names the list in the log.
 */
class RoomInfoListAdapter @JvmOverloads constructor(
    context: Context,
    private val source: String = ""
) : HeaderFooterRecyclerAdapter<RoomInfoListAdapter.RoomViewHolder, LiveGameRoom>(context) {

    interface OnRoomClickListener {
        fun onRoomClick(room: LiveGameRoom)
    }

    private var roomClickListener: OnRoomClickListener? = null

    /** Fixed card width in px; 0 keeps the width the layout manager gives. */
    private var itemWidth = 0
    private var placeholder: Drawable? = null

    fun setOnRoomClickListener(listener: OnRoomClickListener?) {
        roomClickListener = listener
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    /** Background shown behind each card while its cover loads. */
    fun setPlaceholder(drawable: Drawable?) {
        placeholder = drawable
    }

    /**
     * Enters the room from the adapter's activity. callback gets tryEnterOtherLiveRoom's code
     * (0 entered), or -1 when the context has no activity.
     */
    fun enterRoom(room: LiveGameRoom, callback: ((Int?) -> Unit)?) {
        Logger.info("RoomInfoListAdapter", "enter room ${room.roomId} from $source")
        val activity = context.getActivity()
        if (activity == null) {
            callback?.invoke(-1)
            return
        }
        ServiceLocator.getService("livegame", ILiveGameService::class.java)
            .tryEnterOtherLiveRoom(activity, room.roomId, room.gameCode, false) { code -> callback?.invoke(code) }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val view = RoomInfoView(context)
        view.layoutParams = RecyclerView.LayoutParams(
            if (itemWidth > 0) itemWidth else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        placeholder?.let { view.background = it }
        val holder = RoomViewHolder(view)
        // The room is read at click time, so a recycled card reports the room it shows now.
        view.setDebouncedClickListener {
            val room = dataList.getOrNull(toDataPosition(holder.bindingAdapterPosition)) ?: return@setDebouncedClickListener
            roomClickListener?.onRoomClick(room) ?: enterRoom(room, null)
        }
        return holder
    }

    override fun onBindItem(holder: RoomViewHolder, position: Int, payloads: List<Any>) {
        holder.view.update(dataList[toDataPosition(position)])
    }

    override fun getItemType(position: Int): Int = 0

    class RoomViewHolder(val view: RoomInfoView) : RecyclerView.ViewHolder(view)
}
