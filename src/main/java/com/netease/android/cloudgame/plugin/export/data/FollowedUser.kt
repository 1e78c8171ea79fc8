/*
 * Describes one followed user as Gson reads it from a server response, with each field bound to a
 * JSON key by SerializedName and read-only getters for part of the fields. The companion's
 * parseNicknameColor turns the optional nickname color string into a color int and falls back to a
 * value the caller gives.
 */
package com.netease.android.cloudgame.plugin.export.data

import android.graphics.Color
import com.google.gson.annotations.SerializedName

class FollowedUser {

    @SerializedName("_id")
    private var id: String? = null

    @SerializedName("avatar")
    private var avatar: String? = null

    @SerializedName("nickname")
    private var nickname: String? = null

    @SerializedName("user_id")
    private var userId: String? = null

    /**
     * Gson runs the no-argument constructor, so this initializer survives when the key is absent
     * and a missing relation reads as 4 rather than 0.
     */
    @SerializedName("user_rel")
    private var userRel: Int = 4

    @SerializedName("recent_game_name")
    private var recentGameName: String? = null

    @SerializedName("room_name")
    private var roomName: String? = null

    @SerializedName("room_id")
    private var roomId: String? = null

    @SerializedName("room_game_name")
    private var roomGameName: String? = null

    @SerializedName("room_game_code")
    private var roomGameCode: String? = null

    @SerializedName("follow_time")
    private var followTime: Long = 0

    @SerializedName("query_flag")
    private var queryFlag: Int = 0

    @SerializedName("nickname_color")
    private var nicknameColor: String? = null

    @SerializedName("user_room_status")
    private var userRoomStatus = 0

    companion object {
        /**
         * Returns fallback for a null user, for a null or empty color string, or for any string
         * that Color.parseColor rejects. A valid string such as "#FF0000" yields its packed ARGB
         * int, here 0xFFFF0000.
         */
        fun parseNicknameColor(followUser: FollowedUser?, fallback: Int): Int {
            followUser ?: return fallback
            if (followUser.getNicknameColor().isNullOrEmpty()) return fallback
            return try {
                Color.parseColor(followUser.getNicknameColor())
            } catch (e: Exception) {
                fallback
            }
        }
    }

    fun getUserId(): String? {
        return userId
    }

    fun getRecentGameName(): String? {
        return recentGameName
    }

    fun getRoomGameName(): String? {
        return roomGameName
    }

    fun getAvatar(): String? {
        return avatar
    }

    fun getId(): String? {
        return id
    }

    fun getNickname(): String? {
        return nickname
    }

    fun getNicknameColor(): String? {
        return nicknameColor
    }

    fun getQueryFlag(): Int {
        return queryFlag
    }

    fun getUserRoomStatus(): Int {
        return userRoomStatus
    }
}
