/*
 * Describes one embedded ad returned by requestEmbedAd. The setting counts as valid whenever adsId
 * is non-empty, whatever its type or platform. Type and platform are read separately through
 * equality checks on adsType and adsPlatform.
 */
package com.netease.android.cloudgame.api.ad.model

import adplatform.AdPlatformNames
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EmbedAdsInfo: Serializable {
    @SerializedName("ads_id")
    var adsId: String? = null

    @SerializedName("ads_platform")
    var adsPlatform: String? = null

    @SerializedName("ads_type")
    var adsType: String? = null

    /**
     * 配置是否有效
     */
    fun isConfigValid(): Boolean = !adsId.isNullOrEmpty()

    fun isBannerAdType(): Boolean = adsType == "banner"

    fun isFeedAdType(): Boolean = adsType == "feed"


    /**
     * Topon平台
     */
    fun isToponPlatform(): Boolean = adsPlatform == AdPlatformNames.topon

    fun isGroMorePlatform(): Boolean = adsPlatform == AdPlatformNames.gromore

    fun isUbixPlatform(): Boolean = adsPlatform == AdPlatformNames.ubix
}
