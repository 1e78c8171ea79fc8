package com.netease.android.cloudgame.plugin.wardrobe.service

import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.network.SimpleHttp

/**
 * POST that counts one saved image of a wardrobe against the user's downloads.
 */
internal class ReportDownloadTimesRequest(url: String) : SimpleHttp.PostRequest<WardrobeCreateImageResp>(url)
