package com.netease.android.cloudgame.plugin.livechat.attachment

import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.LinkMessage
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatMsgType
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a custom message's attachment from its payload ({"type": .., "data": {..}}), the
 * attachment class following the type; an unknown type or broken JSON gives a plain CustomAttachment.
 */
class CustomAttachParser : MsgAttachmentParser {
    override fun parse(attach: String?): MsgAttachment {
        val json = try {
            JSONObject(attach ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
        val type = json.optInt("type")
        val data = json.optJSONObject("data") ?: JSONObject()
        return when (type) {
            ChatMsgType.INVITE_JOIN_ROOM.msgType -> InviteJoinRoomAttachment(CustomChatMsg(type).also { it.readFromJson(data) })
            ChatMsgType.INVITE_JOIN_ACTIVITY.msgType -> InviteJoinActivityAttachment(LinkMessage(type).also { it.readFromJson(data) })
            ChatMsgType.BROADCAST_FEED.msgType -> ShareBroadcastFeedAttachment(FeedCustomMsg().also { it.readFromJson(data) })
            else -> CustomAttachment(CustomMsgData(type).also { it.readFromJson(data) })
        }
    }
}
