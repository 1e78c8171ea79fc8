package com.netease.android.cloudgame.plugin.share;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ShareDrawableRes {
    public static final int fileIcon = R.drawable.file_icon;
    public static final int folderIcon = R.drawable.folder_icon;
}
