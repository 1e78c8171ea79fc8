/*
 * Maps NIM SDK messages to the list-item classes used by the chat views, and offers small helpers
 * for reading message kinds. createMsgItem handles one-to-one and group IMMessages: it chooses by
 * message type, then by attachment class or notification type, and for most kinds by send
 * direction. createChatRoomMsgItem and createMemberInOutItem handle chat-room messages, whose
 * custom kinds are picked by the integer "message_type" in the attachment JSON. The kick and leave
 * predicates feed the GROUP message filter, and getCustomType and getMessageType read the "type"
 * and "message_type" fields the same way, returning 0 when the field cannot be read.
 */
package com.netease.android.cloudgame.plugin.livechat

import android.text.TextUtils
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinActivityAttachment
import com.netease.android.cloudgame.plugin.livechat.attachment.InviteJoinRoomAttachment
import com.netease.android.cloudgame.plugin.livechat.attachment.ShareBroadcastFeedAttachment
import com.netease.android.cloudgame.plugin.livechat.item.AnnounceMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgFileItemIn
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgFileItemOut
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgImageInItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgImageOutItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgShareBroadcastFeedItemIn
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgShareBroadcastFeedItemOut
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgTextInItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgTextOutItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberInMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberOutMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomRedPacketMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomTextItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomUnknownMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.CommonFormatTextItem
import com.netease.android.cloudgame.plugin.livechat.item.GameControlItem
import com.netease.android.cloudgame.plugin.livechat.item.GiftMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupAddManagerItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupAddMemberItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupBeDismissedMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupKickMemberItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupMemberLevelItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupRemoveManagerItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupTransferOwnerMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateAnnouncementInItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateAnnouncementOutItem
import com.netease.android.cloudgame.plugin.livechat.item.GroupUpdateInfoMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ImageMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteActivityInItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteActivityOutItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteLiveRoomInItem
import com.netease.android.cloudgame.plugin.livechat.item.InviteLiveRoomOutItem
import com.netease.android.cloudgame.plugin.livechat.item.TipItem
import com.netease.android.cloudgame.plugin.livechat.item.UnknownItem
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.NotificationType
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject
import logging.Logger

object LiveChatHelper {

    private val TAG = "LiveChatHelper"

    /**
     * Selects which IMMessages a caller keeps: NONE keeps all of them, while GROUP drops the team
     * notifications for members leaving or being kicked.
     */
    enum class MsgFilterType {
        NONE,
        GROUP;

        companion object {
            /**
             * Returns a predicate rather than a list, so callers can apply it to any message
             * collection. For example, under GROUP a KickMember notification yields false and a
             * text message yields true.
             */
            fun getPredicate(type: MsgFilterType): (IMMessage) -> Boolean = when (type) {
                NONE -> {
                    { _ -> true }
                }
                GROUP -> {
                    { message -> !isLeaveTeamMessage(message) && !isKickMemberMessage(message) }
                }
            }
        }
    }




    /**
     * Never returns null: any message type not matched below, such as audio, stays an UnknownItem.
     * Direction matters only for Out; every other direction gets the incoming variant.
     */
    fun createMsgItem(message: IMMessage): ChatMsgItem {
        var item: ChatMsgItem = UnknownItem(message)
        when (message.msgType) {
            MsgTypeEnum.tip -> item = TipItem(message)
            MsgTypeEnum.text -> item =
                    if (message.direct == MsgDirectionEnum.Out) (ChatMsgTextOutItem(message)) else (ChatMsgTextInItem(
                            message
                    ))

            MsgTypeEnum.image -> item =
                    if (message.direct == MsgDirectionEnum.Out) (ChatMsgImageOutItem(message)) else (ChatMsgImageInItem(
                            message
                    ))

            MsgTypeEnum.file -> item =
                    if (message.direct == MsgDirectionEnum.Out) ChatMsgFileItemOut(message) else ChatMsgFileItemIn(message)

            // Custom messages are sorted by the class of their parsed attachment, checked in this
            // order. An attachment of any other class gives UnknownItem.
            MsgTypeEnum.custom -> {
                Logger.debug(TAG, "custom normal chat msg: ${message.attachStr}")
                item = when {
                    message.attachment is InviteJoinRoomAttachment -> {
                        if (message.direct == MsgDirectionEnum.Out) {
                            InviteLiveRoomOutItem(message)
                        } else {
                            InviteLiveRoomInItem(message)
                        }
                    }

                    message.attachment is InviteJoinActivityAttachment -> {
                        if (message.direct == MsgDirectionEnum.Out) {
                            InviteActivityOutItem(message)
                        } else {
                            InviteActivityInItem(message)
                        }
                    }

                    message.attachment is ShareBroadcastFeedAttachment -> {
                        if (message.direct == MsgDirectionEnum.Out) {
                            ChatMsgShareBroadcastFeedItemOut(message)
                        } else {
                            ChatMsgShareBroadcastFeedItemIn(message)
                        }
                    }

                    else -> UnknownItem(message)
                }
            }

            // The attachment is cast without a type check, so this branch relies on notification
            // messages always carrying a NotificationAttachment.
            MsgTypeEnum.notification -> {
                val attachment = message.attachment as NotificationAttachment
                item = when {
                    // Accepting an invite, being invited and having an application approved all
                    // produce the same added-member item.
                    attachment.type == NotificationType.AcceptInvite ||
                            attachment.type == NotificationType.InviteMember ||
                            attachment.type == NotificationType.PassTeamApply -> {
                        GroupAddMemberItem(message)
                    }

                    attachment.type == NotificationType.AddTeamManager -> {
                        GroupAddManagerItem(message)
                    }

                    attachment.type == NotificationType.RemoveTeamManager -> {
                        GroupRemoveManagerItem(message)
                    }

                    attachment.type == NotificationType.KickMember -> {
                        GroupKickMemberItem(message)
                    }

                    attachment.type == NotificationType.TransferOwner -> {
                        GroupTransferOwnerMsgItem(message)
                    }

                    attachment.type == NotificationType.DismissTeam -> {
                        GroupBeDismissedMsgItem(message)
                    }

                    attachment.type == NotificationType.LeaveTeam -> {
                        GroupMemberLevelItem(message)
                    }

                    // A team update that includes the Announcement field becomes a
                    // direction-specific announcement item; updates to any other fields give the
                    // generic update-info item. Notification types not listed keep the UnknownItem
                    // created at the start.
                    attachment.type == NotificationType.UpdateTeam -> {
                        val updateTeamAttachment: UpdateTeamAttachment =
                            message.attachment as UpdateTeamAttachment
                        if (updateTeamAttachment.updatedFields.keys.contains(
                                TeamFieldEnum.Announcement
                            )
                        ) {
                            if (message.direct == MsgDirectionEnum.Out) {
                                GroupUpdateAnnouncementOutItem(message)
                            } else {
                                GroupUpdateAnnouncementInItem(message)
                            }
                        } else {
                            GroupUpdateInfoMsgItem(message)
                        }
                    }

                    else -> item
                }
            }
        }

        return item
    }

    /**
     * Unlike createMsgItem, this can return null. It does so for a custom message with an empty
     * attachment, an unrecognized message_type or unparsable JSON. Message types other than text,
     * image and custom get ChatRoomUnknownMsgItem instead.
     */
    fun createChatRoomMsgItem(message: ChatRoomMessage): ChatRoomMsgItem? {
        var item: ChatRoomMsgItem? = null
        when (message.msgType) {
            MsgTypeEnum.text -> item = ChatRoomTextItem(message)
            MsgTypeEnum.image -> item = ImageMsgItem(message)
            MsgTypeEnum.custom -> {
                Logger.debug(TAG, "custom chatRoom msg: ${message.attachStr}")
                try {
                    if (!TextUtils.isEmpty(message.attachStr)) {
                        val json = org.json.JSONObject(message.attachStr)
                        // optInt gives 0 when the key is missing or not numeric, so such an
                        // attachment matches one of the kinds below only if that kind's msgType is
                        // 0.
                        val type = json.optInt("message_type")
                        val giftType = IPluginLiveChat.ChatRoomMsgType.GIFT
                        val gameControlChangeType = IPluginLiveChat.ChatRoomMsgType.GAME_CONTROL_CHANGED
                        val chatRoomAnnouncement = IPluginLiveChat.ChatRoomMsgType.CHAT_ROOM_ANNOUNCEMENT
                        val chatRoomFormatText = IPluginLiveChat.ChatRoomMsgType.COMMON_FORMAT_TEXT
                        val chatRoomRedPacketNotify = IPluginLiveChat.ChatRoomMsgType.LIVE_ROOM_PACKET_AWARD_NOTIFY
                        // For example, an attachStr of {"message_type":N} where N equals
                        // GIFT.msgType produces a GiftMsgItem; an N matching none of the five
                        // kinds leaves item null.
                        if (type == giftType.msgType) {
                            item = GiftMsgItem(message)
                        } else if (type == gameControlChangeType.msgType) {
                            item = GameControlItem(message)
                        } else if (type == chatRoomAnnouncement.msgType) {
                            item = AnnounceMsgItem(message)
                        } else if (type == chatRoomFormatText.msgType) {
                            item = CommonFormatTextItem(message)
                        } else if (type == chatRoomRedPacketNotify.msgType) {
                            item = ChatRoomRedPacketMsgItem(message)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.error(TAG, e)
                }
            }

            else -> item = ChatRoomUnknownMsgItem(message)
        }
        return item
    }

    /**
     * Only custom messages whose message_type is the enter-room or exit-room kind yield an item.
     * Every other case, including non-custom messages and JSON errors, returns null, so callers
     * can pass any chat-room message and keep only the non-null results.
     */
    fun createMemberInOutItem(message: ChatRoomMessage): ChatRoomMsgItem? {
        var item: ChatRoomMsgItem? = null
        when (message.msgType) {
            MsgTypeEnum.custom -> {
                Logger.info(TAG, "custom memberInOut msg: ${message.attachStr}")
                try {
                    if (!TextUtils.isEmpty(message.attachStr)) {
                        val json = org.json.JSONObject(message.attachStr)
                        val type = json.optInt("message_type")
                        val chatRoomMemberInType = IPluginLiveChat.ChatRoomMsgType.MEMBER_ENTER_ROOM
                        val chatRoomMemberExitType = IPluginLiveChat.ChatRoomMsgType.MEMBER_EXIT_ROOM
                        if (type == chatRoomMemberInType.msgType) {
                            item = ChatRoomMemberInMsgItem(message)
                        } else if (type == chatRoomMemberExitType.msgType) {
                            item = ChatRoomMemberOutMsgItem(message)
                        }
                    }
                } catch (e: JSONException) {
                    Logger.error(TAG, e)
                }
            }
        }
        return item
    }


    /**
     * The is-check comes before the cast, so a notification with some other attachment class
     * returns false instead of throwing.
     */
    fun isKickMemberMessage(message: IMMessage): Boolean {
        return message.msgType == MsgTypeEnum.notification
                && message.attachment is NotificationAttachment
                && (message.attachment as NotificationAttachment).type == NotificationType.KickMember
    }

    /**
     * This has the same structure as isKickMemberMessage but matches LeaveTeam; the two together
     * form the GROUP filter predicate.
     */
    fun isLeaveTeamMessage(message: IMMessage): Boolean {
        return message.msgType == MsgTypeEnum.notification
                && message.attachment is NotificationAttachment
                && (message.attachment as NotificationAttachment).type == NotificationType.LeaveTeam
    }

    /**
     * Reads the "type" key, unlike getMessageType, which reads "message_type". Non-custom
     * messages, an empty attachment, a missing key and a JSON error all return 0. For example, an
     * attachStr of {"message_type":5} gives 0 here and 5 from getMessageType.
     */
    fun getCustomType(message: IMMessage): Int {
        if (message.msgType == MsgTypeEnum.custom && !TextUtils.isEmpty(message.attachStr)) {
            try {
                val json = JSONObject(message.attachStr)
                return json.optInt("type")
            } catch (e: JSONException) {
                Logger.error(e)
            }
        }
        return 0
    }

    /**
     * Gives the same chat-room kind number that createChatRoomMsgItem compares against, with 0 for
     * non-custom messages, an empty attachment, a missing key or a JSON error.
     */
    fun getMessageType(message: IMMessage): Int {
        if (message.msgType == MsgTypeEnum.custom && !TextUtils.isEmpty(message.attachStr)) {
            try {
                val json = JSONObject(message.attachStr)
                return json.optInt("message_type")
            } catch (e: JSONException) {
                Logger.error(e)
            }
        }
        return 0
    }

    /**
     * Picks one of the five bg_like resource ids uniformly at random, using Kotlin's default
     * Random, so repeated calls can return the same id.
     */
    fun randomChoice(): Int {
        return listOf(ResIds.bg_like_0, ResIds.bg_like_1, ResIds.bg_like_2, ResIds.bg_like_3, ResIds.bg_like_4).random(Random)
    }
}
