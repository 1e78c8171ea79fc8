package chatroom

import app.report.ReportServiceHolder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * The chat rooms this client has entered, each with the live room it belongs to, and the IM
 * conversation the user last sent to.
 */
class ChatRoomController {
    private val liveRoomIds = HashMap<String, String>()

    private var currentSessionId: String? = null
    private var currentSessionType: SessionTypeEnum? = null

    /** The live room screen tells which live room a chat room it entered belongs to. */
    fun enterRoomMsg(chatRoomId: String, liveRoomId: String) {
        liveRoomIds[chatRoomId] = liveRoomId
    }

    fun exitRoom(chatRoomId: String) {
        liveRoomIds.remove(chatRoomId)
    }

    fun leaveChatRoom(chatRoomId: String) {
        exitRoom(chatRoomId)
    }

    /** The live room screen of this chat room reports a click on its red packet, with the live room id. */
    fun notifyRedPacketClicked(chatRoomId: String) {
        ReportServiceHolder.get().report("red_packet_click", hashMapOf("room_id" to liveRoomIds[chatRoomId].orEmpty()))
    }

    fun setCurrentConversation(sessionId: String, type: SessionTypeEnum) {
        currentSessionId = sessionId
        currentSessionType = type
    }

    fun clear() {
        liveRoomIds.clear()
        currentSessionId = null
        currentSessionType = null
    }
}
