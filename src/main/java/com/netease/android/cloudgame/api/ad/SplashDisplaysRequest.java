/*
 * GET request whose response type is SplashDisplays. Its package-private constructor limits
 * creation to this package, where SplashAdHelper builds it with a full URL.
 */
package com.netease.android.cloudgame.api.ad;

import com.netease.android.cloudgame.api.ad.model.SplashDisplays;
import com.netease.android.cloudgame.network.SimpleHttp;

public final class SplashDisplaysRequest extends SimpleHttp.GetRequest<SplashDisplays> {
   SplashDisplaysRequest(String url) {
      super(url);
   }
}
