/*
 * Declares the GET request type whose response is parsed as EmbedAdsInfo.
 */
package com.netease.android.cloudgame.api.ad

import com.netease.android.cloudgame.api.ad.model.EmbedAdsInfo
import com.netease.android.cloudgame.network.SimpleHttp

class EmbedAdsInfoRequest(url: String) : SimpleHttp.GetRequest<EmbedAdsInfo>(url)
