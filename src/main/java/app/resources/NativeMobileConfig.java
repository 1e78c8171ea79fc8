/*
 * Decides from remote settings whether the native mobile implementation is turned on, and triggers
 * a fetch of that settings group.
 */
package app.resources;

import app.device.CustomizeSettingsConfig;
import logging.Logger;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.VersionUtils;

public final class NativeMobileConfig {
   public static void clearNativeConfig() {
      CustomizeSettingsConfig.INSTANCE.fetchGroupKeys("apk_native_impl");
   }

   public static boolean isNativeMobileEnabled() {
      boolean isMumu = "mumu".equals(ApkChannelUtil.getChannel());
      boolean enabled = false;
      // The native implementation is never used on the mumu channel.
      if (isMumu) {
         return false;
      } else {
         CustomizeSettingsConfig config = CustomizeSettingsConfig.INSTANCE;
         int nativeSwitch = config.getInt("apk_native_impl", "native_mobile_switch", 1);
         String minVersion = config.getStringOrDefault("apk_native_impl", "native_mobile_min_version", "");
         Logger.infoFormat("NativeMobileConfig", "nativeSwitch %d, minVersion %s", nativeSwitch, minVersion);
         // Both conditions are needed: the switch must be 1, its default when unset, and the app
         // version must be at or above the minimum. With version 3.2.0 and minimum 3.1.5 the
         // compare is positive and the result is true, while a switch of 0 gives false whatever
         // the version.
         if (nativeSwitch == 1) {
            if (VersionUtils.compareVersion(CGApp.INSTANCE.getAppInfo().getVersionName(), minVersion) >= 0) {
               enabled = true;
            }
         }

         return enabled;
      }
   }
}
