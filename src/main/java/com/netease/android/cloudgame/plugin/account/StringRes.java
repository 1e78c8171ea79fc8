/*
 * Holds one fixed string resource id for the account module.
 */
package com.netease.android.cloudgame.plugin.account;

public final class StringRes {
    public static final int stringId = 2131689473;
}
