package com.netease.android.cloudgame.network

/** Web page addresses that are filled in with a value. */
object UrlConstants {
    /** The invite page for an invite code (the one %s). */
    @JvmStatic
    fun getInviteFormat(): String = ApiUrls.webBaseUrl + "/index.html#/invite?code=%s"
}
