package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ResourceIds {
    public static final int recycler_view = R.id.recycler_view;
    public static final int refresh_load_layout = R.id.refresh_load_layout;
    public static final int retry_btn = R.id.retry_btn;
}
