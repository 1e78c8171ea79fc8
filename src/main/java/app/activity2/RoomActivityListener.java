/*
 * Contract for entering a room from a BaseActivity and reporting through a ResultListener. Static
 * start and stop helpers pass the listener to CallbackHelper's register and unregister calls.
 */
package app.activity2;

import androidx.annotation.NonNull;

import com.netease.android.cloudgame.plugin.export.activity.BaseActivity;

import app.contract.ResultListener;
import app.res2.PluginBase.BaseApi;

public interface RoomActivityListener extends BaseApi {

  /**
   * The activity and the listener are marked non-null; the shown code gives flag no meaning.
   */
  void onEnterRoom(@NonNull BaseActivity activity, @NonNull ResultListener listener,
      boolean flag);

  final class RoomActivityListenerDefaults {

    public static void onStartDefault(RoomActivityListener listener) {
      CallbackHelper.onRegister(listener);
    }

    public static void onStopDefault(RoomActivityListener listener) {
      CallbackHelper.onUnregister(listener);
    }
  }
}
