/*
 * A callback contract that receives the result of a share request as SendMessageToWX.Resp. Its
 * helper's static onAttach and onDetach forward to CallbackHelper's onRegister and onUnregister.
 */
package app.wechat;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import app.res2.PluginBase;

public interface WechatShareListener extends PluginBase.BaseApi {
    void onShareResponse(SendMessageToWX.Resp resp);

    // Forwards to the default implementations of the base interface.
    final class WechatShareListenerHelper {
        public static void onDetach(WechatShareListener wechatShareListener) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(wechatShareListener);
        }

        public static void onAttach(WechatShareListener wechatShareListener) {
            PluginBase.BaseApi.CallbackHelper.onRegister(wechatShareListener);
        }
    }
}
