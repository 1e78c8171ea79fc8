/*
 * Declares the GET request type whose response body is parsed as AdsInfo.
 */
package com.netease.android.cloudgame.api.ad

import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.network.SimpleHttp

class AdsInfoRequest(url: String) : SimpleHttp.GetRequest<AdsInfo>(url)
