/*
 * Turns a shared broadcast feed into the JSON body of a custom chat message and back. toJson and
 * readFromJson use the same keys, so a message written by one can be read by the other.
 */
package com.netease.android.cloudgame.plugin.export.data

import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import org.json.JSONArray
import org.json.JSONObject

/** A broadcast feed shared into a chat: its author, text, topics and images. */
class FeedCustomMsg : CustomMsgData(IPluginLiveChat.ChatMsgType.BROADCAST_FEED.msgType) {
    var feedId: String? = null
    var nickname: String? = null
    var avatarUrl: String? = null
    var desc: String? = null
    var topics: List<String>? = null
    var images: List<String>? = null

    override fun toJson(): JSONObject = JSONObject().apply {
        put("feed_id", feedId)
        put("nickname", nickname)
        put("avatar_url", avatarUrl)
        put("desc", desc)
        // A null list is not written at all, so readFromJson gets no array and leaves that field
        // null.
        topics?.let { put("topics", JSONArray(it)) }
        images?.let { put("images", JSONArray(it)) }
    }

    override fun readFromJson(json: JSONObject) {
        // The null fallback makes a missing key give null instead of an empty string.
        feedId = json.optString("feed_id", null)
        nickname = json.optString("nickname", null)
        avatarUrl = json.optString("avatar_url", null)
        desc = json.optString("desc", null)
        // An absent array leaves topics null, and an empty array gives an empty list.
        topics = json.optJSONArray("topics")?.let { a -> List(a.length()) { a.optString(it) } }
        images = json.optJSONArray("images")?.let { a -> List(a.length()) { a.optString(it) } }
    }
}
