package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Messages shown when the server ends the session. */
public final class LoginErrorCode {
    public static final int ACCOUNT_LOGGED_OUT = R.string.account_logged_out;
}
