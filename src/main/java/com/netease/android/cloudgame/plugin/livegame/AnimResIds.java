package com.netease.android.cloudgame.plugin.livegame;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AnimResIds {
    public static final int enterAnim = R.anim.enter_anim;
}
