package com.netease.android.cloudpc.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.res2.ServiceLocator
import app.wechat.WechatAuthListener
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import wechatsdk.WechatAuthService

/**
 * The screen WeChat opens in this app (it must be <package>.wxapi.WXEntryActivity) to hand back
 * its answer: a sign-in answer goes to the "wechatsdk" plugin's WechatAuthListener; then it closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        WXAPIFactory.createWXAPI(this, WechatAuthService.APP_ID, false).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            ServiceLocator.get("wechatsdk", WechatAuthListener::class.java).onAuthResponse(resp)
        }
    }
}
