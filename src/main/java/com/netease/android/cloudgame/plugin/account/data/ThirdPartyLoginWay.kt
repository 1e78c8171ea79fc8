/*
 * Holds one third-party login option: platform, auth type and optional mutable data.
 */
package com.netease.android.cloudgame.plugin.account.data

data class ThirdPartyLoginWay(val platform: String, val authType: String, var data: String?)
