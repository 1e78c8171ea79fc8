package com.netease.android.cloudgame.plugin.game.service

import com.netease.android.cloudgame.network.SimpleHttp

import n9.ProxyInstanceInfo

/**
 * 拉取单个多开实例信息的请求，响应类型为 [ProxyInstanceInfo]。
 */
class FetchInstanceRequest(url: String) :
    SimpleHttp.Request<ProxyInstanceInfo>(url)
