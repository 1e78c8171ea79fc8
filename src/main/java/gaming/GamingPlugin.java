/*
 * Plugin that prefetches a gaming config value when installed and, when given a JSON result,
 * starts play from that JSON; uninstall does nothing.
 */
package gaming;

import android.app.Activity;

import com.netease.android.cloudgame.gaming.core.RuntimeRequest;
import com.netease.haima.HMPlayActivity;

import org.json.JSONObject;

import app.device.CustomizeSettings;

import app.contract.ActivityJsonCallback;

import app.res2.PluginBase;

public final class GamingPlugin extends PluginBase implements ActivityJsonCallback {

    @Override
    public void install() {
        // 网络提示
        CustomizeSettings.INSTANCE.fetchSingleValue("client_gaming_config", "network_tips");
    }

    @Override
    public void uninstall() {}

    @Override
    public void handleJsonResult(Activity activity, JSONObject json) {
        // optJSONObject yields null when "param" is missing or is not a JSON object, and that null
        // is passed to create unchanged.
        RuntimeRequest req = RuntimeRequest.create(json.optJSONObject("param"), false);
        HMPlayActivity.launch(activity, req);
    }

}
