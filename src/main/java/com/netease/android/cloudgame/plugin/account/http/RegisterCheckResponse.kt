package com.netease.android.cloudgame.plugin.account.http

import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp

/** Answer of the register check: whether the phone has an account, needs a captcha first, or must agree to the terms. */
class RegisterCheckResponse : SimpleHttp.Response() {
    @SerializedName("registered")
    var registered: Boolean = false

    @SerializedName("need_verify")
    var needVerify: Boolean = false

    @SerializedName("need_agree")
    var needAgree: Boolean = false
}
