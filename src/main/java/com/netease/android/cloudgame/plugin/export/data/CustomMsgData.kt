package com.netease.android.cloudgame.plugin.export.data

import org.json.JSONObject

/**
 * Data of an app-defined IM message (invites, shared feeds, ...); [payload] is the JSON that its
 * custom attachment carries.
 */
open class CustomMsgData {
    var payload: JSONObject = JSONObject()
}
