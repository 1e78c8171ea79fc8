/*
 * Holds two literal integer resource ids and one color id taken from the generated R class.
 */
package com.netease.android.cloudgame.floatwindow;

import com.netease.android.cloudpc.R;

public final class FloatWindowResIds {
    public static final int resIdFirst = 2131100067;
    public static final int resIdSecond = 2131100068;
    public static final int debugDragColor = R.color.debugDragColor;
}
