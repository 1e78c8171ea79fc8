/*
 * Contract for fetching account data as an InviteResult through SimpleHttp success and error
 * callbacks. Static helpers register or unregister an implementation with CallbackHelper on start
 * and stop.
 */
package app.contract;

import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback;
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;
import com.netease.android.cloudgame.plugin.export.data.InviteResult;

import app.res2.PluginBase.BaseApi;
import app.res2.PluginBase.BaseApi.CallbackHelper;

public interface AccountApi extends BaseApi {

  /**
   * Every argument may be null, so implementations must cope with missing ids and with absent
   * callbacks.
   */
  void fetchAccountInfo(@Nullable String userId,
      @Nullable String code, @Nullable ResponseCallback<InviteResult> callback,
      @Nullable ErrorCallback errorCallback);

  final class AccountApiDefaults {

    public static void onStartDefault(AccountApi api) {
      CallbackHelper.onRegister(api);
    }

    public static void onStopDefault(AccountApi api) {
      CallbackHelper.onUnregister(api);
    }
  }
}
