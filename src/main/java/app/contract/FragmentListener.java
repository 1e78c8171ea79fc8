/*
 * Contract for pushing a game's state into a fragment and refreshing its page. Static helpers
 * register or unregister the listener with CallbackHelper.
 */
package app.contract;

import androidx.annotation.NonNull;

import app.res2.PluginBase.BaseApi;

public interface FragmentListener extends BaseApi {

  void updateState(@NonNull String gameId, int state);

  void refreshPage();

  final class FragmentListenerDefaults {

    public static void onStartDefault(FragmentListener listener) {
      CallbackHelper.onRegister(listener);
    }

    public static void onStopDefault(FragmentListener listener) {
      CallbackHelper.onUnregister(listener);
    }
  }
}
