package com.netease.android.cloudgame.plugin.livechat.attachment

import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/** The attachment of an app-defined chat message; it travels as its message's payload. */
open class CustomAttachment(val customMsg: CustomMsgData) : MsgAttachment {
    override fun toJson(send: Boolean): String = customMsg.payload.toString()

    /** The line a conversation row shows for the message. */
    open fun toMessageDigest(): String = "[消息]"
}

class InviteJoinRoomAttachment(msg: CustomChatMsg) : CustomAttachment(msg) {
    override fun toMessageDigest(): String = "[直播间邀请]"
}

class InviteJoinActivityAttachment(msg: LinkMessage) : CustomAttachment(msg) {
    override fun toMessageDigest(): String = (customMsg as LinkMessage).getMsgText()?.takeIf { it.isNotEmpty() } ?: "[活动邀请]"
}

class ShareBroadcastFeedAttachment(msg: FeedCustomMsg) : CustomAttachment(msg) {
    override fun toMessageDigest(): String = "[广播]"
}
