package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringIds {
    public static final int aiChatEnterFailed = R.string.aiChatEnterFailed;
    public static final int file_download = R.string.file_download;
    public static final int file_downloading = R.string.file_downloading;
    public static final int file_invalid = R.string.file_invalid;
    public static final int file_open = R.string.file_open;
    public static final int file_sending = R.string.file_sending;
}
