/*
 * Declares the app upgrade checks: a plain check, a per-channel check with an optional forced
 * check, a check by update name, and a TestFlight check tied to an activity. The plain and channel
 * checks answer through UpgradeCallback with the response only. The named check uses
 * UpgradeListener, which adds an error path with a code and message.
 */
package app.contract;

import android.app.Activity;

import app.res2.PluginBase;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.android.cloudgame.utils.Callback;

/**
 * Contract for upgrade checking.
 */

public interface UpgradeChecker extends PluginBase.BaseApi {

    /**
     * Check for upgrades.
     */
    void checkUpgrade(UpgradeCallback callback);

    /**
     * Check for upgrades by channel name.
     */
    void checkUpgradeForChannel(String channelName, boolean forceCheck, UpgradeCallback callback);

    /**
     * Check for upgrades with specific name.
     */
    void checkUpgradeWithName(String updateName, UpgradeListener listener);

    /**
     * Check for TestFlight upgrades.
     */
    void checkTestFlight(Activity activity, Callback callback);

    void onUpgradeDismiss();

    /**
     * Callback for upgrade result.
     */
    public interface UpgradeCallback {
        void onUpgradeResponse(UpgradeResponse response);
    }

    /**
     * Listener for upgrade events.
     */
    public interface UpgradeListener {
        void onUpgrade(UpgradeResponse response);

        void onError(int errorCode, String errorMessage);
    }

    /**
     * Default-argument helpers.
     */
    public static final class Defaults {
        /**
         * The register hooks forward the instance to the shared BaseApi CallbackHelper.
         */
        public static void onRegister(UpgradeChecker instance) {
            PluginBase.BaseApi.CallbackHelper.onRegister(instance);
        }
        public static void onUnregister(UpgradeChecker instance) {
            PluginBase.BaseApi.CallbackHelper.onUnregister(instance);
        }
        /**
         * Mask bits follow parameter order: activity 1, callback 2. A set bit 2 passes null, so
         * checkTestFlight implementations must accept a missing callback.
         */
        public static void checkTestFlight(UpgradeChecker instance, Activity activity, Callback callback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkTestFlight");
            }
            instance.checkTestFlight(activity, (mask & 2) != 0 ? null : callback);
        }
        /**
         * Here callback is the first parameter, so bit 1 drops it, and checkUpgrade must then
         * handle a null callback.
         */
        public static void checkUpgrade(UpgradeChecker instance, UpgradeCallback callback, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkUpgrade");
            }
            instance.checkUpgrade((mask & 1) != 0 ? null : callback);
        }
    }
}
