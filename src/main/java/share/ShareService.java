/*
 * Share API built around an Activity: it gives the share dialog configuration and share URLs by
 * key, shares text or content to channels with a ShareListener, and closes the dialog.
 */
package share;

import android.app.Activity;

import com.netease.android.cloudgame.api.share.interfaces.ShareStruct;

import java.util.List;

import app.share.ShareContent;
import app.share.ShareDialog;
import app.res2.PluginBase.BaseApi;

public interface ShareService extends BaseApi {

    ShareDialog getShareConfig();

    String getShareUrl(String key);

    void shareTextTo(Activity activity, String content);

    void shareToChannels(Activity activity, ShareContent content, List<String> channels,
        ShareListener listener);

    void closeShareDialog(Activity activity);

    void shareRequest(Activity activity, ShareStruct.ShareRequest request, ShareListener callback);

    /**
     * Static start and stop hooks that pass the service instance to the register and unregister
     * calls of BaseApi.CallbackHelper.
     */
    final class ShareServiceDefaults {

        public static void startDefaults(ShareService instance) {
            BaseApi.CallbackHelper.onRegister(instance);
        }

        public static void stopDefaults(ShareService instance) {
            BaseApi.CallbackHelper.onUnregister(instance);
        }
    }
}
