/*
 * Account-module layout ids collected as int constants so other code can refer to layouts through
 * one class.
 */
package com.netease.android.cloudgame.plugin.account;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutRes {
    /**
     * Unlike every other field, this is a fixed number rather than an R reference, so it does not
     * follow any renumbering when R is regenerated and must be kept in step by hand.
     */
    public static final int layoutId = 2130903050;
    public static final int actionBarRightLayout = R.layout.action_bar_right_layout;
    public static final int setPasswordLayout = R.layout.set_password_layout;
    public static final int sysMessageLayout = R.layout.sys_message_layout;
    public static final int activity_login = R.layout.activity_login;
    public static final int avatarInfoLayout = R.layout.avatar_info_layout;
    public static final int comment_message_item = R.layout.comment_message_item;
    public static final int contactInfo = R.layout.contact_info;
    public static final int contactMenu = R.layout.contact_menu;
    public static final int content_loader = R.layout.content_loader;
    public static final int dualInputLayout = R.layout.dual_input_layout;
    public static final int dual_panel = R.layout.dual_panel;
    public static final int info_text = R.layout.info_text;
    public static final int item_conversation = R.layout.item_conversation;
    public static final int item_like_message = R.layout.item_like_message;
    public static final int layoutContact = R.layout.layout_contact;
    public static final int layoutLoaderRecycler = R.layout.layout_loader_recycler;
    public static final int layoutLoginForm = R.layout.layout_login_form;
    public static final int layoutPagerHeader = R.layout.layout_pager_header;
    public static final int layoutPushNotify = R.layout.layout_push_notify;
    public static final int layoutRefreshList = R.layout.layout_refresh_list;
    public static final int layoutSplitPanel = R.layout.layout_split_panel;
    public static final int layoutSwitchForm = R.layout.layout_switch_form;
    public static final int layoutTabPager = R.layout.layout_tab_pager;
    public static final int layoutThreeText = R.layout.layout_three_text;
    public static final int layoutUserInfo = R.layout.layout_user_info;
    public static final int listLoaderLayout = R.layout.list_loader_layout;
    public static final int loginOptionsLayout = R.layout.login_options_layout;
    public static final int loginPanelLayout = R.layout.login_panel_layout;
    public static final int loginQuickPanel = R.layout.login_quick_panel;
    public static final int mobileRightsDialog = R.layout.mobile_rights_dialog;
    public static final int mobileRightsIntervalItem = R.layout.mobile_rights_interval_item;
    public static final int mobileRightsItem = R.layout.mobile_rights_item;
    public static final int pcTimeLeftDialog = R.layout.pc_time_left_dialog;
    public static final int pcTimeLeftItem = R.layout.pc_time_left_item;
    public static final int realNameDialog = R.layout.real_name_dialog;
    public static final int recyclerListLayout = R.layout.recycler_list_layout;
    public static final int switchEditLayout = R.layout.switch_edit_layout;
    public static final int switchPairLayout = R.layout.switch_pair_layout;
    public static final int sysMessageHeader = R.layout.sys_message_header;
    /**
     * The field names do not always match the resource names; this one and tabPagerLayout point at
     * the account_-prefixed layouts.
     */
    public static final int tabItem = R.layout.account_tab_item;
    public static final int tabPagerLayout = R.layout.account_tab_pager_layout;
    public static final int userProfileLayout = R.layout.user_profile_layout;
}
