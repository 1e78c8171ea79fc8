/*
 * Marks the game-list adapter plug-in as a BaseApi, whose register and unregister helpers below
 * just forward the instance to the shared CallbackHelper.
 */
package app.contract;

import app.res2.PluginBase;

/**
 * Contract for game list adapter delegate.
 */
public interface GameListAdapterDelegate extends PluginBase.BaseApi {
    
    final class Defaults {
        public static void onRegister(GameListAdapterDelegate instance) {
            PluginBase.BaseApi.CallbackHelper.onRegister(instance);
        }
        public static void onUnregister(GameListAdapterDelegate instance) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(instance);
        }
    }
}
