package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AccountLayoutRes {
    public static final int sysMessageItem = R.layout.sys_message_item;
}
