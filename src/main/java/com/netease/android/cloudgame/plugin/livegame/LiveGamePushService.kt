/*
 * Turns custom chat-room messages into typed event objects and posts them on the global event bus.
 * onReceiveMessage is the only entry point. It ignores non-custom messages, parses the attachment
 * string as JSON and reads message_type. It then picks one branch per known ChatRoomMsgType, and
 * each branch copies fields into a response object and posts it. Unknown types fall through
 * without posting anything, and a parsing failure is logged rather than thrown out of the listener
 * callback. Only the control-changed branch reads shared state: it takes the current room and
 * account from ServiceLocator to decide whether to send a report.
 */
package com.netease.android.cloudgame.plugin.livegame

import android.text.TextUtils
import app.activityresult.ApplicationHolder
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.res2.PluginBase
import app.res2.ServiceLocator
import com.google.gson.Gson
import com.netease.android.cloudgame.api.push.data.ResponseLiveChatRoomSwitch
import com.netease.android.cloudgame.api.push.data.ResponseLiveControlChanged
import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicroSwitch
import com.netease.android.cloudgame.api.push.data.ResponseLiveMicrophoneStatus
import com.netease.android.cloudgame.api.push.data.ResponseLiveReMicroCheck
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomClosed
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomSettingChange
import com.netease.android.cloudgame.api.push.data.ResponseLiveStarted
import com.netease.android.cloudgame.api.push.data.ResponseLiveStopped
import com.netease.android.cloudgame.api.push.data.ResponseRoomInfoUpdated
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomRedPacketInfo
import com.netease.android.cloudgame.plugin.export.data.Speaker
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatRoomMsgType
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.json.JSONObject
import logging.Logger

class LiveGamePushService : PluginBase.BaseApi, ILiveChatService.ChatRoomMessageListener {

    private val tag = "LiveGamePushService"

    /**
     * Called for every chat-room message. roomId and sessionId are used only for logging, and each
     * branch takes any room id it needs from the payload itself.
     */
    override fun onReceiveMessage(roomId: String?, sessionId: String?, message: IMMessage) {
        Logger.i(tag, "roomId $roomId, notify msg type ${message.msgType}")
        if (message.msgType == MsgTypeEnum.custom) {
            Logger.i(tag, "custom msg: ${message.attachStr}")
            // Any exception thrown while parsing, such as malformed JSON or a failed cast, is
            // caught and logged below, and the message is dropped. Each branch posts only after
            // its object is fully built, so nothing half-filled reaches the bus.
            try {
                if (!TextUtils.isEmpty(message.attachStr)) {
                    val msg = JSONObject(message.attachStr)
                    // optInt yields 0 when message_type is missing or not numeric, so such a
                    // payload can only match a type whose msgType is 0.
                    val messageType = msg.optInt("message_type")
                    if (messageType == ChatRoomMsgType.GAME_MEMBERS_NUM.msgType) {
                        val resp = ResponseLiveMembersNum()
                        resp.roomId = msg.optString("room_id")
                        resp.total = msg.optInt("members_num")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.GAME_LIVE_STARTED.msgType) {
                        // The started and stopped events fill themselves from the whole payload
                        // through their own fromJson.
                        EventBuses.globalBus.post(ResponseLiveStarted().fromJson(msg))
                    } else if (messageType == ChatRoomMsgType.GAME_LIVE_STOPPED.msgType) {
                        EventBuses.globalBus.post(ResponseLiveStopped().fromJson(msg))
                    } else if (messageType == ChatRoomMsgType.GAME_MICRO_STATUS.msgType) {
                        // The microphone status event carries the full state from the payload.
                        // Both lists, the locked microphone indexes and the current speakers, are
                        // rebuilt from scratch for each message.
                        val resp = ResponseLiveMicrophoneStatus()
                        resp.roomId = msg.optString("room_id")
                        resp.lockedMicrophones = ArrayList()
                        val banArr = msg.optJSONArray("banned_microphone_indexs")
                        for (i in 0 until banArr.length()) {
                            // Each element must already be an Integer. Any other element type
                            // makes the cast throw, and the whole message is then dropped by the
                            // catch.
                            resp.lockedMicrophones!!.add(banArr[i] as Int)
                        }
                        resp.speakers = ArrayList()
                        // open_micro_num defaults to 0 when absent.
                        resp.openMicroNum = msg.optInt("open_micro_num", 0)
                        val arr = msg.optJSONArray("speaking_members")
                        for (i in 0 until arr.length()) {
                            val sbj = arr[i] as JSONObject
                            // Missing fields fall back to opt defaults. For example,
                            // {"uid":5,"microphone_index":2} gives uid 5, index 2, empty userId,
                            // name and avatar, requestControl false and controlFlag 0.
                            val speaker = Speaker()
                            speaker.uid = sbj.optLong("uid")
                            speaker.userId = sbj.optString("user_id")
                            speaker.name = sbj.optString("name")
                            speaker.index = sbj.optInt("microphone_index")
                            speaker.avatar = sbj.optString("avatar_image_url")
                            speaker.requestControl = sbj.optBoolean("control_requested")
                            speaker.controlFlag = sbj.optInt("multi_control_flag", 0)
                            resp.speakers!!.add(speaker)
                        }
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.LIVE_ROOM_CLOSED.msgType) {
                        val resp = ResponseLiveRoomClosed()
                        resp.roomId = msg.optString("room_id")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.LIVE_MICROPHONE_SWITCH.msgType) {
                        val resp = ResponseLiveMicroSwitch()
                        resp.roomId = msg.optString("room_id")
                        resp.open = msg.optBoolean("is_on")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.CHAT_ROOM_SWITCH.msgType) {
                        val resp = ResponseLiveChatRoomSwitch()
                        resp.roomId = msg.optString("room_id")
                        resp.open = msg.optBoolean("is_on")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.ROOM_SETTING_CHANGE.msgType) {
                        val resp = ResponseLiveRoomSettingChange()
                        resp.roomId = msg.optString("room_id", "")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.GAME_CONTROL_CHANGED.msgType) {
                        // The current room and account name are looked up when the push arrives,
                        // so the report uses whatever room the presenter holds at that moment.
                        val roomInfo = ServiceLocator.get(PresenterProvider::class.java)
                            .presenterConfig
                            .roomInfo
                        val accountName =
                            ServiceLocator.get(UserInfoService::class.java)
                                .getAccountName()
                        val resp = ResponseLiveControlChanged().fromJson(msg)
                        // A live_change report is sent only when the controller id matches the
                        // current account and that account is not the room host. The event itself
                        // is posted in every case.
                        if (equalsNonEmpty(resp.controlUserId, accountName)) {
                            if (!equalsNonEmpty(roomInfo?.hostUserId, accountName)) {
                                ApplicationHolder.getReportService().report(
                                    "live_change",
                                    hashMapOf("game_code" to nullToEmpty(roomInfo?.gameCode),
                                        "room_id" to nullToEmpty(roomInfo?.roomId))
                                )
                            }
                        }
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.LIVE_ROOM_RED_PACKET.msgType) {
                        // When red_packet is absent, the safe call yields null and Gson returns
                        // null for a null string, so nothing is posted. Otherwise the parsed
                        // LiveRoomRedPacketInfo itself is the event.
                        val gson = Gson()
                        val flyMsgPacket =
                            gson.fromJson(
                                msg.optJSONObject("red_packet")?.toString(),
                                LiveRoomRedPacketInfo::class.java
                            )
                        if (flyMsgPacket != null) {
                            EventBuses.globalBus.post(flyMsgPacket)
                        }
                    } else if (messageType == ChatRoomMsgType.RE_MICRO_CHECK.msgType) {
                        val resp = ResponseLiveReMicroCheck()
                        resp.roomId = msg.optString("room_id")
                        EventBuses.globalBus.post(resp)
                    } else if (messageType == ChatRoomMsgType.ROOM_INFO_UPDATED.msgType) {
                        // Unlike the red packet branch, this event is posted even when room is
                        // absent, with its room left null.
                        val resp = ResponseRoomInfoUpdated()
                        val gson = Gson()
                        resp.room =
                            gson.fromJson(
                                msg.optJSONObject("room")?.toString(), GetRoomResp::class.java
                            )
                        EventBuses.globalBus.post(resp)
                    }
                }
            } catch (e: Exception) {
                Logger.e(tag, e)
            }
        }
    }

}
