package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int chat_msg_file_in_content = R.layout.chat_msg_file_in_content;
    public static final int chat_msg_file_out_content = R.layout.chat_msg_file_out_content;
}
