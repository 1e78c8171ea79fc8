/*
 * A PATCH request to the given URL whose response is typed as a string-to-string map.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import com.netease.android.cloudgame.network.SimpleHttp

class InfoRequest internal constructor(url: String) : SimpleHttp.PatchRequest<Map<String, String>>(url)
