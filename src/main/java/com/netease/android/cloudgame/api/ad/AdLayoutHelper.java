/*
 * Computes an ad width: the value ExtFunctionsKt.minPointValue takes from the screen size, minus
 * 32dp converted to pixels for the given context. getAdWidth only delegates to this.
 */
package com.netease.android.cloudgame.api.ad;

import android.content.Context;

import com.netease.android.cloudgame.utils.ScreenUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;

public final class AdLayoutHelper {
    public static final AdLayoutHelper INSTANCE = new AdLayoutHelper();

    private AdLayoutHelper() {
    }

    public final int getAdWidth(Context context) {
        return computeAdWidth(context);
    }

    public final int computeAdWidth(Context context) {
        int min = ExtFunctionsKt.minPointValue(ScreenUtils.getScreenSize());
        // For example, at density 3, 32dp becomes 96px.
        int hor = ExtFunctionsKt.dpToPx(32, context);
        return min - hor;
    }
}
