package com.netease.android.cloudgame.api.wechatsdk.model;

import com.netease.android.cloudgame.network.SimpleHttp;

/** The answer to WechatAuthListener.requestAccessToken (WeChat's code exchanged for an access token). */
public class WechatAccessTokenResp extends SimpleHttp.Response {
}
