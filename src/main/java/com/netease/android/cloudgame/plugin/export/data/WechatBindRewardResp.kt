package com.netease.android.cloudgame.plugin.export.data

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp

/** Whether the user has taken the reward for binding WeChat. */
class WechatBindRewardResp : SimpleHttp.Response() {
    @SerializedName("has_accept")
    var hasAccept: Boolean? = null
}
