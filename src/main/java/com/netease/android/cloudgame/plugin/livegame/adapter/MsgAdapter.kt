package com.netease.android.cloudgame.plugin.livegame.adapter

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem

/** The live ball's unfolded message list, newest first: each row shows a message's ball text. */
class MsgAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<MsgAdapter.ViewHolder, ChatRoomMsgItem.BallTextItem>(context) {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun addItem(item: ChatRoomMsgItem.BallTextItem) = addItemFirst(item)

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(TextView(context).apply {
            setTextColor(Color.WHITE)
            textSize = 12f
        })

    override fun onBindItem(viewHolder: ViewHolder, position: Int, payloads: List<Any>?) {
        viewHolder.textView.text = items[toDataPosition(position)].getBallText(true)
    }

    override fun getItemType(position: Int): Int = 0
}
