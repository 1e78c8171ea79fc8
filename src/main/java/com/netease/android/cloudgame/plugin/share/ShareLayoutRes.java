package com.netease.android.cloudgame.plugin.share;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ShareLayoutRes {
    public static final int storageItem = R.layout.storage_item;
}
