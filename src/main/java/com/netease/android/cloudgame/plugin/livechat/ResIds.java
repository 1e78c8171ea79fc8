package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ResIds {
    public static final int bg_like_0 = R.drawable.bg_like_0;
    public static final int bg_like_1 = R.drawable.bg_like_1;
    public static final int bg_like_2 = R.drawable.bg_like_2;
    public static final int bg_like_3 = R.drawable.bg_like_3;
    public static final int bg_like_4 = R.drawable.bg_like_4;
}
