package com.netease.android.cloudgame.plugin.export.data;

import android.text.TextUtils;

/** When the in-game menu prompts about an activity. */
public final class TipDisplayUtils {
    private TipDisplayUtils() {
    }

    /** A tip shows when the activity has one ([tipKey]) and has not prompted yet this period ([show]). */
    public static boolean shouldShow(String tipKey, boolean show) {
        return show && !TextUtils.isEmpty(tipKey);
    }
}
