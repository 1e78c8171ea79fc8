package com.netease.android.cloudgame.commonui.view

import com.google.gson.annotations.SerializedName

/** A country or region's calling code (without "+") and its name, as the sign-in page lists them. */
class CodeNameItem {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("name")
    var name: String? = null
}
