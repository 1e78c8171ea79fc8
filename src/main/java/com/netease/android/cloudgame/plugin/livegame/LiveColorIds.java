package com.netease.android.cloudgame.plugin.livegame;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LiveColorIds {
    public static final int accountCache = R.color.accountCache;
    public static final int actionBarBackground = R.color.actionBarBackground;
    public static final int chatTextDefault = R.color.chatTextDefault;
    public static final int highlight = R.color.highlight;
    public static final int httpService = R.drawable.http_service;
    public static final int listeners = R.color.listeners;
    public static final int placeholder = R.drawable.placeholder;
    public static final int queuingText = R.color.queuingText;
    public static final int statusBar = R.color.statusBar;
    public static final int unreadService = R.color.unreadService;
    public static final int vote_option_normal_title = R.color.vote_option_normal_title;
    public static final int vote_option_selected_title = R.color.vote_option_selected_title;
}
