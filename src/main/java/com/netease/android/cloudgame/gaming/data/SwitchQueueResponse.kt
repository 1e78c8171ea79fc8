package com.netease.android.cloudgame.gaming.data

import com.google.gson.annotations.SerializedName

/** Answer of a queue region switch: done, or the regions the user may confirm moving to. */
class SwitchQueueResponse {
    @SerializedName("successful")
    var successful: Boolean = false

    @SerializedName("regions")
    var regions: List<String> = emptyList()
}
