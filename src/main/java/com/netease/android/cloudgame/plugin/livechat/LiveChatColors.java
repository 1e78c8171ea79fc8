/*
 * Maps each live chat colour, plus a few drawables, to an int resource id read from the generated
 * R class when this class initialises, so callers can name LiveChatColors instead of R. Nothing
 * here resolves a resource: a caller passes the id to a Context or Resources lookup that matches
 * the id's type. The class holds only static final fields and no methods.
 */
package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveChatColors {
    /**
     * Names are kept in ASCII order, so the upper-case constants come before the lower-case ones.
     * Most constant names equal their resource names.
     */
    public static final int KEY_AT_COLOR = R.color.KEY_AT_COLOR;
    public static final int TEXT_SELECTED_GROUP = R.color.TEXT_SELECTED_GROUP;
    public static final int TEXT_SELECTED_MAJOR = R.color.TEXT_SELECTED_MAJOR;
    public static final int TEXT_SELECTED_MINOR = R.color.TEXT_SELECTED_MINOR;
    public static final int TEXT_UNSELECTED = R.color.TEXT_UNSELECTED;
    public static final int actionDisabled = R.color.actionDisabled;
    public static final int actionEnabled = R.color.actionEnabled;
    public static final int actionTextColor = R.color.actionTextColor;
    public static final int announcementLink = R.color.announcementLink;
    public static final int announcementText = R.color.announcementText;
    public static final int avatar_placeholder_bg = R.color.avatar_placeholder_bg;
    /**
     * Unlike most entries here, this constant and the next hold drawable ids, so they must go to a
     * drawable lookup rather than a colour lookup.
     */
    public static final int bg_live_chat_group_admin_tag = R.drawable.bg_live_chat_group_admin_tag;
    public static final int bg_live_chat_group_manager_tag = R.drawable.bg_live_chat_group_manager_tag;
    public static final int blue_0888FF = R.color.blue_0888FF;
    public static final int chat_color_default = R.color.chat_color_default;
    /**
     * The five gradient ids sit in name order, not in the start, second, third, fourth, end order
     * that their names suggest.
     */
    public static final int chat_gradient_end = R.color.chat_gradient_end;
    public static final int chat_gradient_fourth = R.color.chat_gradient_fourth;
    public static final int chat_gradient_second = R.color.chat_gradient_second;
    public static final int chat_gradient_start = R.color.chat_gradient_start;
    public static final int chat_gradient_third = R.color.chat_gradient_third;
    public static final int chat_room_in_out_text = R.color.chat_room_in_out_text;
    public static final int chat_txt_color_1 = R.color.chat_txt_color_1;
    public static final int chat_txt_color_2 = R.color.chat_txt_color_2;
    public static final int chat_txt_color_3 = R.color.chat_txt_color_3;
    public static final int chat_txt_color_4 = R.color.chat_txt_color_4;
    public static final int chat_txt_color_5 = R.color.chat_txt_color_5;
    public static final int chat_txt_color_default = R.color.chat_txt_color_default;
    public static final int defaultChatText = R.color.defaultChatText;
    /**
     * As with blue_0888FF, the name does not fix the value; the colour comes from the resource
     * file.
     */
    public static final int gray_666666 = R.color.gray_666666;
    public static final int group_sub_tag_text_selected = R.color.group_sub_tag_text_selected;
    public static final int group_tag_text = R.color.group_tag_text;
    public static final int group_tag_text_selected = R.color.group_tag_text_selected;
    public static final int group_tag_text_unselected = R.color.group_tag_text_unselected;
    public static final int highlightColor = R.color.highlightColor;
    public static final int inviteLinkColor = R.color.inviteLinkColor;
    public static final int link_color = R.color.link_color;
    public static final int live_chat_link = R.color.live_chat_link;
    public static final int live_chat_nickname = R.color.live_chat_nickname;
    public static final int live_chat_text = R.color.live_chat_text;
    /**
     * This is another drawable id, and its constant name is the camel-case form of the resource
     * name manager_tag_background.
     */
    public static final int managerTagBackground = R.drawable.manager_tag_background;
    public static final int memberTipColor = R.color.memberTipColor;
    /**
     * Like managerTagBackground, this is a drawable id under a camel-case alias.
     */
    public static final int ownerTagBackground = R.drawable.owner_tag_background;
    public static final int redPacketColor = R.color.redPacketColor;
    public static final int saveTextColor = R.color.saveTextColor;
    public static final int systemMsgText = R.color.systemMsgText;
    public static final int text_highlight = R.color.text_highlight;
    public static final int text_normal = R.color.text_normal;
    public static final int tipLink = R.color.tipLink;
    public static final int tipText = R.color.tipText;
}
