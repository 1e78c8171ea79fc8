package com.netease.android.cloudgame.plugin.export.data

import org.json.JSONObject

/**
 * Data of an app-defined IM message (invites, shared feeds, ...) of one
 * [IPluginLiveChat.ChatMsgType][com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatMsgType];
 * [payload] is the JSON that its custom attachment carries: the type and the message's own fields.
 */
open class CustomMsgData(val type: Int = 0) {
    val payload: JSONObject
        get() = JSONObject().put("type", type).put("data", toJson())

    open fun toJson(): JSONObject = JSONObject()

    open fun readFromJson(json: JSONObject) {
    }
}
