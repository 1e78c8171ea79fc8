/*
 * A callback contract for an authorization flow that receives the SDK's SendAuth.Resp, an account
 * update reported with a ResultListener, and an access-token request. The token request returns
 * nothing: its outcome arrives through SimpleHttp's response callback or its error callback. The
 * nested helper offers static onAttach and onDetach calls that forward to CallbackHelper's
 * onRegister and onUnregister.
 */
package app.wechat;

import com.netease.android.cloudgame.api.wechatsdk.model.WechatAccessTokenResp;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import app.contract.ResultListener;
import app.res2.PluginBase;

public interface WechatAuthListener extends PluginBase.BaseApi {
    void onAuthResponse(SendAuth.Resp resp);

    void onAccountUpdated(ResultListener listener, boolean isNew);

    void requestAccessToken(String code, SimpleHttp.ResponseCallback<WechatAccessTokenResp> responseCallback, SimpleHttp.ErrorCallback errorCallback);


    // Forwards to the default implementations of the base interface.
    final class WechatAuthListenerHelper {
        public static void onDetach(WechatAuthListener wechatAuthListener) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(wechatAuthListener);
        }

        public static void onAttach(WechatAuthListener wechatAuthListener) {
            PluginBase.BaseApi.CallbackHelper.onRegister(wechatAuthListener);
        }
    }
}
