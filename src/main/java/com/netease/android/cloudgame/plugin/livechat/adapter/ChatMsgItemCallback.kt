package com.netease.android.cloudgame.plugin.livechat.adapter

import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem

/** Told when a chat list item changed after it was bound (highlighted, for one). */
interface ChatMsgItemCallback {
    fun onMsgItemUpdated(item: ChatMsgItem)
}
