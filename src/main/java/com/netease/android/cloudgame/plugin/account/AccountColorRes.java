/*
 * Republishes the color resource ids of the app's generated R class as constants, so code in this
 * package refers to colors through this one class. Each field copies one R.color id unchanged.
 */
package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AccountColorRes {
    public static final int action_disabled = R.color.action_disabled;
    public static final int action_enabled = R.color.action_enabled;
    public static final int colorRead = R.color.colorRead;
    public static final int colorUnread = R.color.colorUnread;
    public static final int color_brand = R.color.color_brand;
    public static final int inputBgNormal = R.color.inputBgNormal;
    /**
     * linkColor and link_color are two separate color resources.
     */
    public static final int linkColor = R.color.linkColor;
    public static final int link_color = R.color.link_color;
    public static final int nickname_default = R.color.nickname_default;
    public static final int readText = R.color.readText;
    public static final int unreadContent = R.color.unreadContent;
}
