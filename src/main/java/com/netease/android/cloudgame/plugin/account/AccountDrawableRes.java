/*
 * Republishes the drawable ids of the app's generated R class as constants of this package. Some
 * field names are camel-cased forms of the resource names, such as authBtnDisabledBg for
 * auth_btn_disabled_bg. Others keep the resource name as it is.
 */
package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AccountDrawableRes {
    public static final int authBtnDisabledBg = R.drawable.auth_btn_disabled_bg;
    public static final int authBtnEnabledBg = R.drawable.auth_btn_enabled_bg;
    public static final int avatar_border = R.drawable.avatar_border;
    public static final int backButtonBg = R.drawable.back_button_bg;
    public static final int badgeType1 = R.drawable.badge_type1;
    public static final int badgeType2 = R.drawable.badge_type2;
    public static final int bg_title_back = R.drawable.bg_title_back;
    /**
     * defaultIcon, default_avatar and default_avatar_frame each point at a different drawable.
     */
    public static final int defaultIcon = R.drawable.default_icon;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int default_avatar_frame = R.drawable.default_avatar_frame;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int ic_title_back = R.drawable.ic_title_back;
    public static final int iconBack = R.drawable.icon_back;
    public static final int iconBackBackground = R.drawable.icon_back_background;
    public static final int icon_comment_image = R.drawable.icon_comment_image;
    public static final int icon_like = R.drawable.icon_like;
    public static final int icon_vip = R.drawable.icon_vip;
    /**
     * inputBgFocused is a drawable, while the matching inputBgNormal is a color in
     * AccountColorRes.
     */
    public static final int inputBgFocused = R.drawable.input_bg_focused;
    public static final int mobileRightsIcon = R.drawable.mobile_rights_icon;
}
