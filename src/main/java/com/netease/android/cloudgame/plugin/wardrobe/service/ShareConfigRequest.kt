/*
 * GET request for a URL whose response is typed as AwardConfig.
 */
package com.netease.android.cloudgame.plugin.wardrobe.service

import com.netease.android.cloudgame.network.SimpleHttp
import app.model.AwardConfig

internal class ShareConfigRequest(url: String) : SimpleHttp.GetRequest<AwardConfig>(url)
