/*
 * Moves the fields of a room invitation between the object and JSON. toJson writes each field
 * under a snake_case key, and readFromJson reads the same keys back. CustomMsgData.payload wraps
 * toJson under "data" next to the type.
 */
package com.netease.android.cloudgame.plugin.export.data

import org.json.JSONObject

/** An invitation into a live room, sent to a friend or a group as a custom chat message. */
class CustomChatMsg(type: Int) : CustomMsgData(type) {
    var roomId: String? = null
    var roomName: String? = null
    var roomType: Int = 0
    var gameCode: String? = null
    var inviteCode: String? = null
    var userId: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var nicknameColor: String? = null
    var roomGameName: String? = null
    /** Who sent the invitation, how many are in the room, and whether the invited user joined (1). */
    var senderName: String? = null
    var num: Int = 0
    var inviteStatus: Int = 0

    /**
     * A null field is dropped by put, so its key is absent rather than null.
     */
    override fun toJson(): JSONObject = JSONObject().apply {
        put("room_id", roomId)
        put("room_name", roomName)
        put("room_type", roomType)
        put("game_code", gameCode)
        put("invite_code", inviteCode)
        put("user_id", userId)
        put("nickname", nickname)
        put("avatar", avatar)
        put("nickname_color", nicknameColor)
        put("room_game_name", roomGameName)
        put("sender_name", senderName)
        put("num", num)
        put("invite_status", inviteStatus)
    }

    override fun readFromJson(json: JSONObject) {
        // The null fallback keeps missing strings null instead of "", so a message round-trips
        // with its nulls intact.
        roomId = json.optString("room_id", null)
        roomName = json.optString("room_name", null)
        // A missing int reads as 0, the same as on a new instance.
        roomType = json.optInt("room_type")
        gameCode = json.optString("game_code", null)
        inviteCode = json.optString("invite_code", null)
        userId = json.optString("user_id", null)
        nickname = json.optString("nickname", null)
        avatar = json.optString("avatar", null)
        nicknameColor = json.optString("nickname_color", null)
        roomGameName = json.optString("room_game_name", null)
        senderName = json.optString("sender_name", null)
        // As with room_type, absent counts read 0, matching a new instance's defaults.
        num = json.optInt("num")
        inviteStatus = json.optInt("invite_status")
    }
}
