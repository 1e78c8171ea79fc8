package com.netease.android.cloudgame.utils

import org.json.JSONObject

/**
 * The QQ sign-in payload as the login request's data: the SDK's result JSON in its compact form;
 * null when the payload is not a JSON object, so the caller reports the login info as missing.
 */
object PayloadJson {
    @JvmStatic
    fun convert(payload: String?): String? =
        try {
            JSONObject(payload ?: "").toString()
        } catch (e: Exception) {
            null
        }
}
