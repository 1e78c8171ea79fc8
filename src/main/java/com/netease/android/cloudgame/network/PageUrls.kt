package com.netease.android.cloudgame.network

/** Web pages the app opens with values filled in. */
object PageUrls {
    /** The privilege card pack page: its token, then where it was opened from. */
    @JvmStatic
    fun getCardPackUrlFormat(): String = ApiUrls.webBaseUrl + "/index.html#/card_pack?token=%s&from=%s"
}
