/*
 * Base model for one ad id and its platform, extended by AdsInfo; each platform check is a plain
 * equality test of adsPlatform against an AdPlatformNames constant or the literal "self_built".
 */
package com.netease.android.cloudgame.api.ad.model

import adplatform.AdPlatformNames
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class AdsIdInfo : Serializable {
    @SerializedName("ads_id")
    var adsId: String? = null

    @SerializedName("ads_platform")
    var adsPlatform: String? = null

    /**
     * Topon广告平台
     */
    fun isToponPlatform(): Boolean = adsPlatform == AdPlatformNames.topon

    fun isGroMorePlatform(): Boolean = adsPlatform == AdPlatformNames.gromore

    fun isUbixPlatform(): Boolean = adsPlatform == AdPlatformNames.ubix

    fun isSelfBuiltPlatform(): Boolean = adsPlatform == "self_built"
}
