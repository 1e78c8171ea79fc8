package com.netease.android.cloudgame.plugin.game.service

import com.netease.android.cloudgame.network.SimpleHttp

/**
 * 更新「我的电脑」备注的请求
 */
class UpdateMyPcRemarkRequest(url: String) :
    SimpleHttp.Request<SimpleHttp.Response>(url)
