package com.netease.android.cloudgame.plugin.guide.service

import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.PopupData

/** GET the start-up popup pages. */
class PopupRequest(url: String) : SimpleHttp.GetRequest<PopupData>(url)

/** GET the user guide pages of one type; read as raw text. */
class UserGuideRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

/** POST which guide pages were seen. */
class ViewsRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
