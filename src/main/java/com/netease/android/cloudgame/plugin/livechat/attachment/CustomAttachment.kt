package com.netease.android.cloudgame.plugin.livechat.attachment

import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/** The attachment of an app-defined chat message; it travels as its message's payload. */
open class CustomAttachment(open val customMsg: CustomMsgData) : MsgAttachment {
    override fun toJson(send: Boolean): String = customMsg.payload.toString()

    /** The line a conversation row shows for the message. */
    open fun toMessageDigest(): String = "[消息]"
}

class InviteJoinRoomAttachment(override val customMsg: CustomChatMsg) : CustomAttachment(customMsg) {
    override fun toMessageDigest(): String = "[直播间邀请]"
}

class InviteJoinActivityAttachment(override val customMsg: LinkMessage) : CustomAttachment(customMsg) {
    override fun toMessageDigest(): String = customMsg.getMsgText()?.takeIf { it.isNotEmpty() } ?: "[活动邀请]"
}

class ShareBroadcastFeedAttachment(override val customMsg: FeedCustomMsg) : CustomAttachment(customMsg) {
    override fun toMessageDigest(): String = "[广播]"
}
