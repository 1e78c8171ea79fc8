package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AnimRes {
    public static final int text_switch_in = R.anim.text_switch_in;
    public static final int text_switch_out = R.anim.text_switch_out;
}
