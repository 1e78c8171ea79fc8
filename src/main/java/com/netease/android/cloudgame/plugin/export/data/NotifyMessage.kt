/*
 * Holds one notification, bound by Gson to JSON keys and also filled from a database
 * AccountPushNotify row through updateFrom. Identity rests on id alone through equals and
 * hashCode. Read state is an Int status in which 1 means read.
 */
package com.netease.android.cloudgame.plugin.export.data

import logging.Logger
import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.db.model.AccountPushNotify
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.optStringOrDefault
import org.json.JSONException
import org.json.JSONObject

class NotifyMessage {

    companion object

    @SerializedName("id")
    private var id: String? = null

    @SerializedName("title")
    private var title: String? = null

    @SerializedName("icon")
    private var icon: String? = null

    @SerializedName("game_type")
    private var gameType: String? = null

    @SerializedName("content")
    private var content: String? = null

    @SerializedName("jump_link")
    private var jumpLink: String? = null

    @SerializedName("update_time")
    private var updateTime: Long = 0

    @SerializedName("status")
    private var status: Int = 0

    @SerializedName("is_native_notification")
    private var isNativeNotification: Boolean = true

    /**
     * A null item changes nothing. Id and update time are copied before the content is parsed. A
     * JSONException from malformed content therefore leaves those two set, while title, content,
     * link and status keep their old values, and the error is only logged.
     */
    fun updateFrom(serverItem: AccountPushNotify?) {
        if (serverItem == null) return
        // The id comes from the item's title field. The update time comes from its expireTime, or
        // 0 when that is null.
        setId(serverItem.title)
        setUpdateTime(serverItem.expireTime ?: 0)
        try {
            val data = JSONObject(serverItem.content)
            // optString gives an empty string for a missing title or content, which overwrites any
            // earlier value.
            setTitle(data.optString("title"))
            setContent(data.optString("content"))
            // The current jumpLink is passed as the default for a missing key.
            setJumpLink(data.optStringOrDefault("jump_link", jumpLink))
            // Tests the has-read bit in the local flags. Any flag value with that bit set gives
            // status 1 and makes isRead true; all others give 0.
            if ((serverItem.flag and AccountPushNotify.PushNotifyFlag.PUSH_NOTIFY_LOCAL_FLAG_HAS_READ.value) != 0) {
                setStatus(1)
            } else {
                setStatus(0)
            }
        } catch (e: JSONException) {
            Logger.error("NotifyMessage", e)
        }
    }

    fun getContent(): String? {
        return content
    }

    fun getUpdateTime(): Long {
        return updateTime
    }

    fun getGameType(): String? {
        return gameType
    }

    fun getIcon(): String? {
        return icon
    }

    /**
     * A null other is compared against a null id, and so is an object of another type.
     */
    override fun equals(other: Any?): Boolean {
        return id.equalsNonEmpty((other as? NotifyMessage)?.id)
    }

    override fun hashCode(): Int {
        // Hashes only the id, or gives 0 when it is null, matching equals, which also looks at id
        // alone.
        return id?.hashCode() ?: 0
    }

    fun getId(): String? {
        return id
    }

    fun getJumpLink(): String? {
        return jumpLink
    }

    fun getTitle(): String? {
        return title
    }

    fun isRead(): Boolean {
        return status == 1
    }

    fun isNativeNotification() = isNativeNotification

    fun setContent(content: String?) {
        this.content = content
    }

    fun setUpdateTime(updateTime: Long) {
        this.updateTime = updateTime
    }

    fun setGameType(gameType: String?) {
        this.gameType = gameType
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    fun setId(id: String?) {
        this.id = id
    }

    fun setJumpLink(jumpLink: String?) {
        this.jumpLink = jumpLink
    }

    fun setNativeNotification(value: Boolean) {
        this.isNativeNotification = value
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setTitle(title: String?) {
        this.title = title
    }

}
