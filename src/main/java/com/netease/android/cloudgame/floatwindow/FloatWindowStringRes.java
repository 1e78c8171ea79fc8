/*
 * Holds a single integer resource id as a constant.
 */
package com.netease.android.cloudgame.floatwindow;

public final class FloatWindowStringRes {
    public static final int stringResId = 2131886696;
}
