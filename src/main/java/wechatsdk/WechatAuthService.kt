package wechatsdk

import app.contract.ResultListener
import app.toast.ToastUtils
import app.wechat.WechatAuthListener
import com.netease.android.cloudgame.api.wechatsdk.model.WechatAccessTokenResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.SimpleHttp
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import logging.Logger

/**
 * WeChat sign-in through the WeChat OpenSDK: asks WeChat for an authorization code; WeChat's answer
 * comes back through WXEntryActivity to onAuthResponse, which hands the code to the waiting
 * listener (0 with the code, -2 when the user cancels or refuses, -1 otherwise). The app server
 * exchanges the code itself (login/third-party).
 */
class WechatAuthService : WechatAuthListener {
    private val tag = "WechatAuthService"

    /** The caller waiting for WeChat's answer; a newer request replaces it. */
    private var pending: ResultListener? = null

    override fun onAccountUpdated(listener: ResultListener, isNew: Boolean) {
        pending = listener
        val api = WXAPIFactory.createWXAPI(CGApp.getApplication(), APP_ID, false)
        if (!api.isWXAppInstalled) {
            Logger.warn(tag, "wechat not installed")
            ToastUtils.showToast("请先安装微信")
            return
        }
        api.registerApp(APP_ID)
        val sent = api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "cloudgame_login"
        })
        Logger.info(tag, "auth request sent: $sent")
    }

    override fun onAuthResponse(resp: SendAuth.Resp) {
        val listener = pending ?: return
        pending = null
        Logger.info(tag, "auth response ${resp.errCode}")
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> listener.onResult(0, null, resp.code)
            BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED -> listener.onResult(-2, null, resp.errStr)
            else -> listener.onResult(-1, null, resp.errStr)
        }
    }

    override fun requestAccessToken(
        code: String?,
        responseCallback: SimpleHttp.ResponseCallback<WechatAccessTokenResp>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // The client holds no app secret: the code is exchanged by the app server at sign-in.
        errorCallback?.onError(-1, "code exchange is done by the app server")
    }

    companion object {
        /** The app's id at WeChat's open platform. */
        const val APP_ID = "YOUR_WECHAT_APP_ID"
    }
}
