package com.netease.android.cloudgame.plugin.wardrobe.service

import com.netease.android.cloudgame.network.SimpleHttp

/**
 * GET for whether the user may still save a wardrobe's images; the server refuses once the day's
 * downloads are used up.
 */
internal class DownloadTimesRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)
