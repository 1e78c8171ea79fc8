/*
 * Plugin API that exposes three LiveData streams: auth tickets, push queue status and game session
 * info. The nested defaults class registers a component with the shared CallbackHelper on create
 * and unregisters it on destroy.
 */
package app.plugin.spi;

import androidx.lifecycle.LiveData;

import app.res2.PluginBase;
import com.netease.android.cloudgame.api.push.data.DataQueueStatus;
import com.netease.android.cloudgame.api.push.data.GameSessionInfo;
import com.netease.android.cloudgame.plugin.export.data.AuthTicket;

public interface LivePluginComponent extends PluginBase.BaseApi {
    LiveData<AuthTicket> getStateLive();

    LiveData<DataQueueStatus> getPushMessages();

    LiveData<GameSessionInfo> getNotifications();

    final class LiveComponentDefaults {

        public static void onCreate(LivePluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onRegister(component);
        }

        public static void onDestroy(LivePluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(component);
        }
    }
}
