package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AccountIds {
    public static final int contactAvatar = R.id.contactAvatar;
    public static final int contactClickArea = R.id.contactClickArea;
    public static final int contactContent = R.id.contactContent;
    public static final int contactNickname = R.id.contactNickname;
    public static final int contactSwitch = R.id.contactSwitch;
}
