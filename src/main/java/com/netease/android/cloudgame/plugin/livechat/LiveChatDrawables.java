/*
 * Gives the live chat code named int constants for its drawable resources, each copied from the
 * generated R class when this class initialises. Callers pass these ids to Android drawable
 * lookups or view setters. The class has only static final fields.
 */
package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveChatDrawables {
    /**
     * The upper-case group holds selected and unselected backgrounds and icons. Entries are sorted
     * by name in ASCII order, which places this group first.
     */
    public static final int BG_UNSELECTED = R.drawable.bg_unselected;
    public static final int GAME_GROUP_BG_SELECTED = R.drawable.game_group_bg_selected;
    public static final int GROUP_ICON_SELECTED = R.drawable.group_icon_selected;
    public static final int ICON_UNSELECTED = R.drawable.icon_unselected;
    public static final int MAJOR_BG_SELECTED = R.drawable.major_bg_selected;
    public static final int MAJOR_ICON_SELECTED = R.drawable.major_icon_selected;
    public static final int MAJOR_ITEM_BG_SELECTED = R.drawable.major_item_bg_selected;
    public static final int MINOR_BG_SELECTED = R.drawable.minor_bg_selected;
    public static final int MINOR_ICON_SELECTED = R.drawable.minor_icon_selected;
    public static final int bg_group_sub_tag_selected = R.drawable.bg_group_sub_tag_selected;
    public static final int bg_group_sub_tag_unselected = R.drawable.bg_group_sub_tag_unselected;
    public static final int bg_group_tag = R.drawable.bg_group_tag;
    public static final int bg_group_tag_unselected = R.drawable.bg_group_tag_unselected;
    public static final int bg_room_tag_primary = R.drawable.bg_room_tag_primary;
    public static final int bg_room_tag_secondary = R.drawable.bg_room_tag_secondary;
    public static final int chat_room_in_out_bg = R.drawable.chat_room_in_out_bg;
    /**
     * defaultAvatar and default_avatar on the next line both hold the id of default_avatar, so
     * either name loads the same drawable, and changing that resource changes both.
     */
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int group_tag_bg = R.drawable.group_tag_bg;
    public static final int ic_creme_deux = R.drawable.ic_creme_deux;
    public static final int ic_first_feed = R.drawable.ic_first_feed;
    public static final int ic_group_none_tag = R.drawable.ic_group_none_tag;
    public static final int ic_loading_default_avatar = R.drawable.ic_loading_default_avatar;
    public static final int icon_add = R.drawable.icon_add;
    public static final int icon_remove = R.drawable.icon_remove;
    public static final int icon_share = R.drawable.icon_share;
    /**
     * imageLoadFailed and loadFailed point at two different resources, image_load_failed and
     * load_failed, despite their similar names.
     */
    public static final int imageLoadFailed = R.drawable.image_load_failed;
    public static final int loadFailed = R.drawable.load_failed;
    public static final int nim_ic_contact_group_chat = R.drawable.nim_ic_contact_group_chat;
    public static final int placeholder = R.drawable.placeholder;
    /**
     * Camel-case constants such as this one map to snake-case resource names, so search by the R
     * field when renaming a resource.
     */
    public static final int shareFeedBackground = R.drawable.share_feed_background;
    /**
     * The first and second special tags each have a separate background id and icon id.
     */
    public static final int special_tag_first_bg = R.drawable.special_tag_first_bg;
    public static final int special_tag_first_icon = R.drawable.special_tag_first_icon;
    public static final int special_tag_second_bg = R.drawable.special_tag_second_bg;
    public static final int special_tag_second_icon = R.drawable.special_tag_second_icon;
}
