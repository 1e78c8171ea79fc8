/*
 * POST request for a URL whose response is typed as ItemInfo.
 */
package com.netease.android.cloudgame.plugin.wardrobe.service

import com.netease.android.cloudgame.network.SimpleHttp
import app.model.ItemInfo

internal class ShareInfoRequest(url: String) : SimpleHttp.PostRequest<ItemInfo>(url)
