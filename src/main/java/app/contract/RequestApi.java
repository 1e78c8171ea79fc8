/*
 * Contract for three network calls: submitting a form for a game, querying a named boolean flag
 * and posting to a URL, with results delivered through SimpleHttp callbacks. Static helpers
 * register and unregister the implementation with CallbackHelper.
 */
package app.contract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback;
import com.netease.android.cloudgame.network.SimpleHttp.Response;
import com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback;

import app.res2.PluginBase.BaseApi;

public interface RequestApi extends BaseApi {

  void submitForm(@NonNull String gameId,
      @Nullable ResponseCallback<Response> callback, @Nullable ErrorCallback errorCallback);

  void queryFlag(@NonNull String flag, @NonNull ResponseCallback<Boolean> callback);

  /**
   * The success callback is required here and only the error callback may be null; in submitForm
   * both may be null.
   */
  void postRequest(@NonNull String url,
      @NonNull ResponseCallback<Response> callback, @Nullable ErrorCallback errorCallback);

  final class RequestApiDefaults {

    public static void onStartDefault(RequestApi api) {
      CallbackHelper.onRegister(api);
    }

    public static void onStopDefault(RequestApi api) {
      CallbackHelper.onUnregister(api);
    }
  }
}
