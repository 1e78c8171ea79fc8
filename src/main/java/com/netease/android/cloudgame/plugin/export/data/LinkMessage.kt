/*
 * Carries a message text with a link, its style, a URL and an optional dialog setting, and
 * converts itself to and from org.json objects for the CustomMsgData base. toJson and readFromJson
 * use the same keys, and the nested DialogConfig does the same for its height.
 */
package com.netease.android.cloudgame.plugin.export.data

import org.json.JSONObject

class LinkMessage(type: Int) : CustomMsgData(type) {

    class DialogConfig {
        private var height: Int = 0

        fun toJson(): JSONObject {
            val json = JSONObject()
            json.put("height", getHeight())
            return json
        }

        fun readFromJson(json: JSONObject) {
            // A missing height reads as 800, while a DialogConfig that never read JSON reports 0.
            height = json.optInt("height", 800)
        }

        fun getHeight() = height
    }

    private var msgText: String? = null
    private var linkText: String? = null
    private var style: Int = 0
    private var url: String? = null
    private var dialog: DialogConfig? = null

    override fun toJson(): JSONObject {
        // JSONObject.put with a null value removes the key, so null texts or a null URL are left
        // out rather than written as null.
        return JSONObject().apply {
            put("msg_text", msgText)
            put("link_text", linkText)
            put("style", style)
            put("url", url)
            dialog?.let {
                put("dialog", it.toJson())
            }
        }
    }

    override fun readFromJson(json: JSONObject) {
        // optString turns a missing key into an empty string, so a null field left out by toJson
        // comes back as "" rather than null.
        msgText = json.optString("msg_text")
        linkText = json.optString("link_text")
        style = json.optInt("style", 0)
        url = json.optString("url")
        // Without a "dialog" object, the current dialog is kept, not reset to null.
        json.optJSONObject("dialog")?.let {
            dialog = DialogConfig()
            dialog!!.readFromJson(it)
        }
    }

    fun getDialog() = dialog

    fun getLinkText() = linkText

    fun getMsgText() = msgText

    fun getStyle() = style

    fun getUrl() = url

    fun setDialog(dialog: DialogConfig?) {
        this.dialog = dialog
    }

    fun setLinkText(linkText: String?) {
        this.linkText = linkText
    }

    fun setMsgText(msgText: String?) {
        this.msgText = msgText
    }

    fun setStyle(style: Int) {
        this.style = style
    }

    fun setUrl(url: String?) {
        this.url = url
    }
}
