/*
 * Gives the layouts short Java constant names, each equal to its generated R.layout field.
 */
package com.netease.android.cloudgame.plugin.livechat;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutResources {
    public static final int alphabet_list = R.layout.alphabet_list;
    /**
     * avatar_item, loader_recycler and refresh_recycler point at layouts with a livechat_ prefix,
     * so search for the resource by its full name.
     */
    public static final int avatar_item = R.layout.livechat_avatar_item;
    public static final int chat_msg_list_view = R.layout.chat_msg_list_view;
    public static final int chat_panel = R.layout.chat_panel;
    public static final int count_prompt_input = R.layout.count_prompt_input;
    public static final int image_switch_item = R.layout.image_switch_item;
    public static final int image_text_switch = R.layout.image_text_switch;
    public static final int image_view_item = R.layout.image_view_item;
    public static final int list_no_more_view = R.layout.list_no_more_view;
    public static final int loader_recycler = R.layout.livechat_loader_recycler;
    public static final int refresh_recycler = R.layout.livechat_refresh_recycler;
    public static final int switch_item = R.layout.switch_item;
}
