package com.netease.android.cloudgame.plugin.game.service

import com.netease.android.cloudgame.network.SimpleHttp

/**
 * 更新多开实例昵称的请求
 */
class UpdateNicknameRequest(url: String) :
    SimpleHttp.Request<SimpleHttp.Response>(url)
