package com.netease.android.cloudgame.plugin.account.http

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage

/** A page of the message centre's messages, newest first. */
class PushNotifyResponse : SimpleHttp.Response() {
    @SerializedName("messages")
    var messageList: List<NotifyMessage>? = null
}
