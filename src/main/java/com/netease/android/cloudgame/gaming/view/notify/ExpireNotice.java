/*
 * Immutable record of an expiry notice for one game, holding the game code, a platform label and
 * an enabled flag, with helpers that put the game code into an inner link string and a pay URL.
 */
package com.netease.android.cloudgame.gaming.view.notify;

import com.netease.android.cloudgame.network.ApiUrls;

public final class ExpireNotice {

    public final String gameCode;
    public final String platform;
    public final boolean enabled;

    public ExpireNotice(String gameCode) {
        this(gameCode, false, true);
    }

    public ExpireNotice(String gameCode, boolean isMobile) {
        this(gameCode, isMobile, true);
    }

    public ExpireNotice(String gameCode, boolean isMobile, boolean isEnabled) {
        this.gameCode = gameCode;
        // Example: new ExpireNotice("g1", true) gives platform "mobile" and enabled true, while
        // the one-argument form gives "pc" and enabled true.
        platform = isMobile ? "mobile" : "pc";
        enabled = isEnabled;
    }

    public static String buildInnerUrl(String gameCode) {
        return "expire_apk_inner&tab=cloudpc&game_code=" + gameCode;
    }

    public String getPayUrl() {
        return ApiUrls.buildUrl("#/pay?paytype=%s&referrer=run&from=%s", platform, gameCode);
    }
}
