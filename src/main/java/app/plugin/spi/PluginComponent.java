package app.plugin.spi;

import app.res2.PluginBase;

/**
 * Plugin contract that exposes an int code on top of the base API; lifecycle forwarding lives in
 * ComponentDefaults.
 */
public interface PluginComponent extends PluginBase.BaseApi {
    /** The component's one number: for the network component, the bandwidth it measured (Mbps). */
    default int getCode() {
        return getBandwidthMbps();
    }

    /** The network bandwidth last measured, in Mbps; 0 when unknown. */
    int getBandwidthMbps();

    final class ComponentDefaults {

        /**
         * Forwards creation to the shared base helper, so every component type follows the same
         * lifecycle path.
         */
        public static void onCreate(PluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onRegister(component);
        }

        public static void onDestroy(PluginComponent component) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(component);
        }
    }
}
