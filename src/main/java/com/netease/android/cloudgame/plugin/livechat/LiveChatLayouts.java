/*
 * Collects the live chat layout resource ids as int constants copied from the generated R class,
 * so inflating code can name a layout without importing R. The class holds only static final
 * fields and inflates nothing itself.
 */
package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveChatLayouts {
    /**
     * Names follow ASCII order, so the upper-case constants come first and the underscore-prefixed
     * ones next.
     */
    public static final int GROUP_TAG_FLOW_VIEW = R.layout.group_tag_flow_view;
    public static final int GROUP_TAG_VIEW = R.layout.group_tag_view;
    /**
     * The five underscore-prefixed constants keep their resource names exactly, leading underscore
     * included.
     */
    public static final int _livechat_chat_input = R.layout._livechat_chat_input;
    public static final int _livechat_chat_item = R.layout._livechat_chat_item;
    public static final int _livechat_chat_panel = R.layout._livechat_chat_panel;
    public static final int _livechat_chat_settings = R.layout._livechat_chat_settings;
    public static final int _livechat_msg_panel = R.layout._livechat_msg_panel;
    public static final int announcementMsg = R.layout.announcement_msg;
    public static final int announcement_dialog = R.layout.announcement_dialog;
    /**
     * centerContent, leftContent and rightContent drop the livechat_ prefix that their resource
     * names carry.
     */
    public static final int centerContent = R.layout.livechat_center_content;
    public static final int chat_no_color_dialog = R.layout.chat_no_color_dialog;
    public static final int chat_room_msg_input_view = R.layout.chat_room_msg_input_view;
    public static final int chat_stranger_header = R.layout.chat_stranger_header;
    public static final int frame_list = R.layout.frame_list;
    public static final int groupMemberHeader = R.layout.group_member_header;
    public static final int group_member_item = R.layout.group_member_item;
    public static final int group_member_select_item = R.layout.group_member_select_item;
    /**
     * Several message layouts come in In and Out pairs, such as imageMessageIn and
     * imageMessageOut, and each pair names two separate layout files.
     */
    public static final int imageMessageIn = R.layout.image_message_in;
    public static final int imageMessageOut = R.layout.image_message_out;
    public static final int inviteActivityDialog = R.layout.invite_activity_dialog;
    public static final int inviteActivityIn = R.layout.invite_activity_in;
    public static final int inviteActivityOut = R.layout.invite_activity_out;
    /**
     * inviteInLayout and inviteOutLayout are distinct from inviteActivityIn and inviteActivityOut;
     * all four ids point at different resources.
     */
    public static final int inviteInLayout = R.layout.invite_in_layout;
    public static final int inviteOutLayout = R.layout.invite_out_layout;
    public static final int itemAction = R.layout.item_action;
    public static final int itemNotice = R.layout.item_notice;
    public static final int itemStatus = R.layout.item_status;
    public static final int layout_live_chat_group_member_header = R.layout.layout_live_chat_group_member_header;
    public static final int leftContent = R.layout.livechat_left_content;
    public static final int live_chat_list = R.layout.live_chat_list;
    public static final int live_chat_panels = R.layout.live_chat_panels;
    public static final int live_chat_settings = R.layout.live_chat_settings;
    public static final int loader_list = R.layout.loader_list;
    public static final int private_chat_action_bar = R.layout.private_chat_action_bar;
    public static final int rightContent = R.layout.livechat_right_content;
    public static final int shareFeedLayout = R.layout.share_feed_layout;
    /**
     * When a layout file is renamed, update the R field on the right; the constant name on the
     * left can stay as callers use it.
     */
    public static final int textMsgIn = R.layout.text_msg_in;
    public static final int textMsgOut = R.layout.text_msg_out;
}
