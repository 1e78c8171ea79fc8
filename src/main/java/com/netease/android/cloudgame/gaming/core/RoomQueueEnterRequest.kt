package com.netease.android.cloudgame.gaming.core

import com.netease.android.cloudgame.network.SimpleHttp

/** POSTs the request to enter a live room's queue; the answer's body is not read. */
class RoomQueueEnterRequest(url: String) : SimpleHttp.PostRequest<SimpleHttp.Response>(url)
