/*
 * PATCH request for a URL answered with a plain SimpleHttp.Response.
 */
package com.netease.android.cloudgame.plugin.wardrobe.service

import com.netease.android.cloudgame.network.SimpleHttp

internal class ShareStatusRequest(url: String) : SimpleHttp.PatchRequest<SimpleHttp.Response>(url)
