/*
 * Keeps one pixel limit, computed once by dpToPx(136, null) when the class loads and returned
 * unchanged by getLimit.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

public final class ChatConstants {

    private static final int limit = ExtFunctionsKt.dpToPx(136, null);

    public static final int getLimit() {
        return limit;
    }
}
