/*
 * Splash-screen response showing either an image or an ad, chosen by display_type. adsPlatform
 * starts as "toponad" and delay as 5. The platform checks compare adsPlatform with AdPlatformNames
 * constants.
 */
package com.netease.android.cloudgame.api.ad.model

import adplatform.AdPlatformNames
import com.google.gson.annotations.SerializedName
import com.netease.android.cloudgame.network.SimpleHttp

class SplashDisplays : SimpleHttp.Response() {

    @SerializedName("display_type")
    var displayType: String? = null

    @SerializedName("splash_display_id")
    var id: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("open_type")
    var openType: Int? = null

    @SerializedName("link")
    var link: String? = null

    @SerializedName("open_content")
    var openContent: String? = null

    @SerializedName("game_code")
    var gameCode: String? = null

    @SerializedName("ads_id")
    var adsId: String? = null

    @SerializedName("ads_platform")
    var adsPlatform: String? = "toponad"

    @SerializedName("delay")
    var delay: Int = 5

    fun isImage(): Boolean = displayType == "image"

    fun isAds(): Boolean = displayType == "ads"

    /**
     * At most one type test can pass; an image needs a non-empty image, an ad needs a non-empty
     * adsId, and any other display_type, null included, gives false.
     */
    fun isValid(): Boolean {
        var isValid = false
        if (isImage()) {
            isValid = !image.isNullOrEmpty()
        }
        if (isAds()) {
            isValid = !adsId.isNullOrEmpty()
        }
        return isValid
    }

    /**
     * Topon平台
     */
    fun isToponPlatform(): Boolean = adsPlatform == AdPlatformNames.topon

    fun isGroMorePlatform(): Boolean = adsPlatform == AdPlatformNames.gromore

    fun isUbixPlatform(): Boolean = adsPlatform == AdPlatformNames.ubix

}
