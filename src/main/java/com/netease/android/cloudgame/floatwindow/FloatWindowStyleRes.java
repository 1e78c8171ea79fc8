/*
 * Holds two literal integer resource ids as public constants.
 */
package com.netease.android.cloudgame.floatwindow;

public final class FloatWindowStyleRes {
    public static final int styleResId = 2131951624;
    public static final int themeResId = 2131951890;
}
