package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ViewIds {
    public static final int file_action = R.id.file_action;
    public static final int file_name = R.id.file_name;
    public static final int file_size = R.id.file_size;
    public static final int file_stub = R.id.file_stub;
}
