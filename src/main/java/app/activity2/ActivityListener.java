/*
 * Static helpers for an ActivityListener: onStartDefault passes it to CallbackHelper.onRegister,
 * and onStopDefault passes it to CallbackHelper.onUnregister.
 */
package app.activity2;

import app.res2.PluginBase.BaseApi;

public interface ActivityListener extends BaseApi {


    final class ActivityListenerDefaults {

        public static void onStartDefault(ActivityListener listener) {
            CallbackHelper.onRegister(listener);
        }

        public static void onStopDefault(ActivityListener listener) {
            CallbackHelper.onUnregister(listener);
        }
    }
}
