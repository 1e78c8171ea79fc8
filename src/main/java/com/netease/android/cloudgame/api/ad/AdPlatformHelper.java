/*
 * Maps the SessionState service's session flag to the ads_platform_idx request value: a null or
 * true flag gives 1, and false gives 0.
 */
package com.netease.android.cloudgame.api.ad;

import app.contract.SessionState;

import app.res2.ServiceLocator;

public final class AdPlatformHelper {
   public static final AdPlatformHelper INSTANCE = new AdPlatformHelper();

   private AdPlatformHelper() {
   }

   public static final int getAdPlatformIndex() {
      Boolean isUbOnly = ServiceLocator.get(SessionState.class).getSessionFlag();
      if (isUbOnly == null) {
         return 1;
      } else {
         isUbOnly.booleanValue();
         return isUbOnly ? 1 : 0;
      }
   }
}
