/*
 * Holds a single integer resource id as a compile-time constant.
 */
package com.netease.android.cloudgame.floatwindow;

public final class FloatWindowLayoutRes {
    public static final int layoutResId = 2131558613;
}
