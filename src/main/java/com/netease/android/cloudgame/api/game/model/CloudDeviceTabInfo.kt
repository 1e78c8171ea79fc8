package com.netease.android.cloudgame.api.game.model

import com.google.gson.annotations.SerializedName

/** The answer of cloud-devices: the rows of the cloud device tab. */
class CloudDeviceTabInfo {
    @SerializedName("cloud_devices")
    var cloudDevices: List<CloudDeviceInfo>? = null
}
