package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

public final class LayoutRes {
    /**
     * This is a compile-time constant that javac copies into every reader, so readers must be
     * recompiled after a change.
     */
    public static final int layoutId = 2130903050;
    public static final int actionBarRightLayout = R.layout.action_bar_right_layout;
    public static final int setPasswordLayout = R.layout.set_password_layout;
    public static final int sysMessageLayout = R.layout.sys_message_layout;
}
